/*
 * ACRA report sender that keeps the latest crash locally. send flattens the report's default
 * fields into one string and saves it in the default shared preferences under "last_crash", where
 * each new crash replaces the previous one.
 */
package com.torbetia.alexandrov.library.acra;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class LocalReportSender implements ReportSender {
	private final Map<ReportField, String> mMapping = new HashMap<>();
	private FileWriter crashReport = null;

    private SharedPreferences preferences;

    public LocalReportSender(Context ctx)
    {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

	@Override
	public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {
		// Each key becomes the field name unless mMapping supplies another name for that field.
		Map<String, String> finalReport = remap(report);

		StringBuilder builder = new StringBuilder();
		Set<Map.Entry<String, String>> set = finalReport.entrySet();

		Iterator<Map.Entry<String, String>> i = set.iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> me = i.next();
			// Entries follow HashMap iteration order, which is not fixed, so the field order in
			// the saved text can vary.
			builder.append("[" + me.getKey() + "]=" + me.getValue());
		}

		// commit writes synchronously, so the text is stored before send returns.
		preferences.edit().putString("last_crash", builder.toString()).commit();
	}

	private boolean isNull(String aString) {
		return aString == null || "ACRA-NULL-STRING".equals(aString);
	}

	private Map<String, String> remap(Map<ReportField, String> report) {
		Map<String, String> finalReport = new HashMap<>(report.size());

		// Only ACRA's default report fields are copied; a field missing from the report is stored
		// with a null value.
		for (ReportField field : ACRAConstants.DEFAULT_REPORT_FIELDS) {
			if (mMapping == null || mMapping.get(field) == null) {
				finalReport.put(field.toString(), report.get(field));
			} else {
				finalReport.put(mMapping.get(field), report.get(field));
			}
		}
		return finalReport;
	}
}
