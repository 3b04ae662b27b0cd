/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit;

public class Note {

	public enum Tone {
		G
	}

	private final int octave;
	private final Tone tone;

	private Note(int octave, Tone tone) {
		this.octave = octave;
		this.tone = tone;
	}

	// The tone raised by a semitone, in the given octave
	public static Note sharp(int octave, Tone tone) {
		return new Note(octave, tone);
	}

	@Override
	public String toString() {
		return tone + "#" + octave;
	}
}
