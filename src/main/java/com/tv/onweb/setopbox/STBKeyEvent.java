/*
 * Holds one key event's codes and modifier flags and serialises them to JSON, using the lowercase
 * keys alt, ctrl and shift. The shorter constructors copy keyCode and which into the key-down
 * fields, so new STBKeyEvent(13, 13) has keyCodeKeyDown 13 and whichKeyDown 13. The one-argument
 * form sets which and whichKeyDown to 0.
 */
package com.tv.onweb.setopbox;

import org.json.JSONException;
import org.json.JSONObject;

public class STBKeyEvent {
	int keyCode;
	int which;
	boolean Alt = false;
	boolean Ctrl = false;
	boolean Shift = false;
	int keyCodeKeyDown = 0;
	int whichKeyDown = 0;

	public STBKeyEvent(int keyCode, int which, int keyCodeKeyDown,
			int whichKeyDown, boolean Alt, boolean Ctrl, boolean Shift) {
		this.keyCode = keyCode;
		this.which = which;
		this.Alt = Alt;
		this.Ctrl = Ctrl;
		this.Shift = Shift;
		this.keyCodeKeyDown = keyCodeKeyDown;
		this.whichKeyDown = whichKeyDown;
	}

	public STBKeyEvent(int keyCode) {
		this(keyCode, 0, keyCode, 0, false, false, false);
	}

	public STBKeyEvent(int keyCode, int which) {
		this(keyCode, which, keyCode, which, false, false, false);
	}

	public STBKeyEvent(int keyCode, int which, boolean Alt, boolean Ctrl,
			boolean Shift) {
		this(keyCode, which, keyCode, which, Alt, Ctrl, Shift);
	}

	public JSONObject toJson() {
		JSONObject re = new JSONObject();
		try {
			re.put("keyCode", keyCode);
			re.put("which", which);
			re.put("alt", Alt);
			re.put("ctrl", Ctrl);
			re.put("shift", Shift);
			re.put("keyCodeKeyDown", keyCodeKeyDown);
			re.put("whichKeyDown", whichKeyDown);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public String toString() {
		// Returns the JSON text, so concatenating an event into a string gives its JSON form.
		return toJson().toString();
	};

}
