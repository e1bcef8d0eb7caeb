// Stand-in for SK planet's sample helper that picks the JSON converter of plugin answers.
package com.skplanet.dev.guide.helper;

public class ConverterFactory {
	private static final Converter s_converter = new Converter();

	public static Converter getConverter() {
		return s_converter;
	}
}
