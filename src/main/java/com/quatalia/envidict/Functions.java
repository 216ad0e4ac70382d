package com.quatalia.envidict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Functions {

	/** Language codes by the translateText index: 0 English to Vietnamese, 1 Vietnamese to English. */
	private static final String[] LANG_FROM = {"en", "vi"};
	private static final String[] LANG_TO = {"vi", "en"};

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The current date and time as text that sorts in time order. */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String removeQuotes(String text) {
		return text.replaceAll("[\"'\u2018\u2019\u201c\u201d]", "");
	}

	/** An alert with one OK button that runs the listener, which may be null. */
	public static void ShowDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", listener).show();
	}

	/** Asks, and runs the listener only when the user confirms. */
	public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Đồng ý", listener)
				.setNegativeButton("Hủy", null).show();
	}

	/**
	 * Asks the online translator (Constant.TRANSLATE_URL) for the text cut to limit characters;
	 * returns the translation, or null when the request fails. Call it off the main thread.
	 */
	public static String translateText(int limit, String text, int from, int to) {
		try {
			if (text.length() > limit) text = text.substring(0, limit);
			URL url = new URL(Constant.TRANSLATE_URL + "?sl=" + LANG_FROM[from] + "&tl=" + LANG_TO[to] + "&q=" + URLEncoder.encode(text, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			String result = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/** Unpacks folder + zipName into folder, sub-folders included; folder ends with "/". */
	public static void unpackZip(String folder, String zipName) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(folder + zipName));
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			File file = new File(folder + entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			int count;
			while ((count = zis.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
		}
		zis.close();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Starts ActivityMaster again in a new task, clearing the old one, so new data is opened. */
	public static void restartApplication(Context context) {
		Intent intent = new Intent(context, ActivityMaster.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
