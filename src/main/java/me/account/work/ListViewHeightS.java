/*
 * Declares an empty public class with no fields or methods.
 */
package me.account.work;

public class ListViewHeightS {
}
