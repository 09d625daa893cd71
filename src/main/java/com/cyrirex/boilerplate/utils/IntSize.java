/*
 * Immutable integer width and height pair with value equality, built from numbers, bitmaps, views
 * or JSON and written back as a JSON object with "width" and "height".
 */
package com.cyrirex.boilerplate.utils;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class IntSize {

	public final int width;
	public final int height;

	/**
	 * Casting truncates toward zero: (3.9, -1.5) becomes (3, -1).
	 */
	public IntSize(double width, double height){
		this((int)width, (int)height);
	}

	public IntSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Integer division drops the remainder: 5x3 gives 2x1.
	 */
	public static IntSize half(IntSize size){
		return new IntSize(size.getWidth()/2, size.getHeight()/2);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof IntSize)) {
			return false;
		}
		IntSize other = (IntSize) object;
		return (other.getWidth() == this.width && other.getHeight() == this.height);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, so equal sizes give equal hashes; 2x3 gives 31*2+3 = 65.
		return 31 * width + height;
	}

	public static IntSize fromBitmap(Bitmap bitmap){
		if (bitmap == null) {
			return null;
		}
		return new IntSize(bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Returns null for a null view instead of throwing; a view that has not been laid out yet
	 * reports 0x0.
	 */
	public static IntSize fromView(View view){
		if(view == null){
			return null;
		}
		return new IntSize(view.getWidth(), view.getHeight());
	}

	@Override
	public String toString(){
		return "W: " + width + ", H: " + height;
	}

	public static IntSize fromJsonString(String jsonString) throws JSONException {
		return fromJson(new JSONObject(jsonString));
	}

	/**
	 * Both keys must be present as numbers, or getInt throws JSONException.
	 */
	public static IntSize fromJson(JSONObject object) throws JSONException {
		return new IntSize(object.getInt("width"), object.getInt("height"));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("width", width);
		jsonObject.put("height", height);
		return jsonObject;
	}

	/**
	 * Each side is multiplied and then truncated: 101x50 scaled by 0.5 gives 50x25.
	 */
	public static IntSize scale(IntSize size, float scale) {
		return new IntSize((int) (size.getWidth() * scale), (int) (size.getHeight() * scale));
	}
}
