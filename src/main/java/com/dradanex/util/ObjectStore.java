/*
 * Offers two independent persistence pairs. serialize and deserialize turn a Serializable into a
 * Base64 string and back through Java object streams. writeFile and readJsonFile store an object
 * as Gson JSON in an app-private file and parse it back into a requested class. Failures are
 * printed, logged or ignored and usually come back as null or an empty result rather than an
 * exception.
 */
package com.dradanex.util;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

public final class ObjectStore {
	/**
	 * Returns null when writing to the object stream fails. Base64.DEFAULT inserts line breaks
	 * into long output, and deserialize decodes with the same flag.
	 */
	public static String serialize(Serializable serializable) {
		String serializableStr = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(baos);
			oos.writeObject(serializable);
			final byte[] byteArray = baos.toByteArray();
			baos.close();
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			Base64OutputStream b64 = new Base64OutputStream(baos1, Base64.DEFAULT);
			b64.write(byteArray);
			b64.close();
			baos1.close();
			serializableStr = new String(baos1.toByteArray());
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return serializableStr;
	}

	/**
	 * Any exception is printed and turns into a null result, whether it comes from bad Base64, a
	 * class that cannot be resolved, or a null argument.
	 */
	public static Object deserialize(final String string) {
		Object obj = null;
		try {
			final ObjectInputStream ois = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(string.getBytes()), Base64.DEFAULT));
			obj = ois.readObject();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Joins the file's lines without their line breaks. A missing file yields an empty string and
	 * is created empty through openFileOutput, so a later read finds it.
	 */
	private static String readFile(Context context, String filename) {
		final StringBuffer sb = new StringBuffer();
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		try {
			inputStream = context.openFileInput(filename);
			if ((inputStream != null)) {
				final InputStreamReader streamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(streamReader);
				String cur = null;
				while ((cur = bufferedReader.readLine()) != null) {
					sb.append(cur);
				}
				inputStream.close();
			}
		} catch (final FileNotFoundException e) {
			Log.e("SerializeObject", "FileNot Found in ReadSettings filename = " + filename);
			try {
				context.openFileOutput(filename, Context.MODE_PRIVATE);
			} catch (final FileNotFoundException e1) {
				e1.printStackTrace();
			}
		} catch (final IOException e) {
			Log.e("SerializeObject", "IO Error in ReadSettings filename = " + filename);
		}
		return sb.toString();
	}

	public static void writeFile(Context context, String filename, Object obj) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		// Building the JSON before opening the file means a Gson failure leaves the existing file
		// untouched. MODE_PRIVATE then overwrites the file rather than appending to it.
		final String string = new Gson().toJson(obj);
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos);
			osw.write(string);
			osw.flush();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Malformed JSON is ignored and gives null. An empty or missing file also gives null, because
	 * Gson returns null for empty input.
	 */
	public static <T> T readJsonFile(Context context, String filename, Class<T> classOfT) {
		final String json = readFile(context, filename);
		T obj = null;
		final Gson json1 = new Gson();
		try {
			obj = json1.fromJson(json, classOfT);
		} catch (final JsonSyntaxException e) {

		}
		return obj;
	}
}
