/*
 * Empty class with no fields or methods.
 */
package com.my.test;

public class TestGroup {
}
