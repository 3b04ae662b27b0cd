/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireworkEffect {

	public enum Type {
		BALL, BURST
	}

	private final Type type;
	private final List<Color> colors;
	private final List<Color> fades;

	private FireworkEffect(Type type, List<Color> colors, List<Color> fades) {
		this.type = type;
		this.colors = colors;
		this.fades = fades;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return type + " " + colors + " fading to " + fades;
	}

	public static class Builder {

		private Type type = Type.BALL;
		private final List<Color> colors = new ArrayList<Color>();
		private final List<Color> fades = new ArrayList<Color>();

		public Builder with(Type type) {
			this.type = type;
			return this;
		}

		public Builder withColor(Color... colors) {
			this.colors.addAll(Arrays.asList(colors));
			return this;
		}

		public Builder withFade(Color... colors) {
			fades.addAll(Arrays.asList(colors));
			return this;
		}

		/**
		 * With no colour added, this stub still builds an effect, unlike Bukkit, whose build
		 * throws when the colour list is empty.
		 */
		public FireworkEffect build() {
			return new FireworkEffect(type, new ArrayList<Color>(colors), new ArrayList<Color>(fades));
		}
	}
}
