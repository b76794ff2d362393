Feature: Shopping cart
  The cart adds up the books that are put in it.

  Background:
    Given an empty cart

  Scenario: One book with a note
    When I add "Moby Dick" costing 12.50
    And I write a note
      """
      Please wrap it.
      It is a gift.
      """
    Then the total is 12.50

  Scenario Outline: Several copies of a book
    When I add <count> books costing <price> each
    Then the total is <total>
    And the cart holds <count> books

    Examples:
      | count | price | total |
      | 2     | 5.00  | 10.00 |
      | 3     | 4.00  | 13.00 |
