/*
 * Holds a username and password together as two public, mutable fields.
 */
package com.talviria.reader.data;

public class LoginPair {
	public String username;
	public String password;
	
	public LoginPair(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
