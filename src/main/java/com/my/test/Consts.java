/*
 * Holds the server base address that the loaders and Config put in front of their request paths.
 */
package com.my.test;

public class Consts {
	/**
	 * 服务器域名
	 */
	public static final String HOST = "http://www.quizserver.example";
}
