/*
 * Declares an empty class in the plus package, with no fields or methods.
 */
package com.norvetra.view.plus;

public class PlusParse {
}
