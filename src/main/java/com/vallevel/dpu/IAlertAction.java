/*
 * Single-method action passed to showModalInformationAlert together with a message.
 */
package com.vallevel.dpu;

public interface IAlertAction {
	public void run() ;
	}
