/*
 * Declares an empty class with no fields or methods.
 */
package com.lf.directory.ui;

public class DirectoryViewHolder {}
