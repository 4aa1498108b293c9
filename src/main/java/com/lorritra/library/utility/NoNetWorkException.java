/*
 * Unchecked exception for network connection failure, with an optional message.
 */
package com.lorritra.library.utility;

/**
 *网络连接异常
 */
public class NoNetWorkException extends RuntimeException {
	public NoNetWorkException(){
		super();
	}
	
	public NoNetWorkException(String detail){
		super(detail);
	}
}
