/*
 * Lets ACRA build the local sender: create returns a new LocalReportSender for the given context
 * and ignores the configuration.
 */
package com.torbetia.alexandrov.library.acra;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class LocalReportSenderFactory implements ReportSenderFactory {
	@Override
	public ReportSender create(Context context, ACRAConfiguration config) {
		return new LocalReportSender(context);
	}
}
