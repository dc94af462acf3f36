// Stands in for the application server's API.
package com.iizix.text;

public class KStringException extends Exception {
}
