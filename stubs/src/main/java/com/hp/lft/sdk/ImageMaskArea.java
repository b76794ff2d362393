// Stand-in for the LeanFT SDK (not available here): the area of an image to leave out when images are compared.
package com.hp.lft.sdk;

public class ImageMaskArea {
}
