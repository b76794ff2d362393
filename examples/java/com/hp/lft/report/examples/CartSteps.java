/*
 * Cucumber step definitions that keep a cart's book count and BigDecimal total in fields. Adding n
 * books at price p adds n times p to the total, e.g. 3 at 2.50 adds 7.50. The total starts null,
 * so the empty-cart step must run before any add or total step.
 */
package com.hp.lft.report.examples;

import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

// The step definitions of cart.feature
public class CartSteps {
	private int books;
	private BigDecimal total;
	private String note;

	@Given("^an empty cart$")
	public void anEmptyCart() {
		books = 0;
		total = BigDecimal.ZERO;
	}

	@When("^I add \"([^\"]*)\" costing (\\d+\\.\\d+)$")
	public void addBook(String title, BigDecimal price) {
		addBooks(1, price);
	}

	@When("^I add (\\d+) books costing (\\d+\\.\\d+) each$")
	public void addBooks(int count, BigDecimal price) {
		books += count;
		total = total.add(price.multiply(BigDecimal.valueOf(count)));
	}

	@When("^I write a note$")
	public void writeNote(String text) {
		note = text;
	}

	@Then("^the total is (\\d+\\.\\d+)$")
	public void theTotalIs(BigDecimal expected) {
		// BigDecimal equals also compares scale: a total of 7.50 matches an expected 7.50 but not
		// 7.5.
		assertEquals(expected, total);
	}

	@Then("^the cart holds (\\d+) books$")
	public void theCartHolds(int count) {
		assertEquals(count, books);
	}
}
