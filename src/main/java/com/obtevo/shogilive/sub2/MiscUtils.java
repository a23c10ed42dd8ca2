/*
 * Static helpers shared across the app, mostly building strings with StringBuilder and writing
 * them to the log under a caller-given tag. Others convert sp text sizes through a ScreenDensity,
 * do small arithmetic, release resources by their type, and throw a NullPointerException that
 * names the calling method. The class is abstract and holds no state, so each method is called
 * statically and on its own.
 */
package com.obtevo.shogilive.sub2;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import callbacks.IndexedCallback;
import collections.ListBuilder;
import collections.ListFactory;
import common.Assertions;
import common.Range;
import common.Validator;
import fontscale.ScaleConverter;
import fontscale.ScaleConverters;
import geometry.SizePacking;
import intrinsics.Preconditions;
import parsing.ParseOptions;
import parsing.ParsedResult;
import parsing.Parser;
import staging.StagedHandler;
import units.ScreenDensity;
import units.TextSizes;
import units.UnitTypes;

public abstract class MiscUtils {

	/**
	 * The whole builder is shown in tv, so any text already in sb appears before name.
	 */
	public static void appendToView(StringBuilder sb, String name, TextView tv) {
        sb.append(name);
        tv.setText(sb.toString());
    }

	/**
	 * name is extended in place with rName before romanizing, so the caller's builder keeps the
	 * joined text; sb then gets the romanized name followed by desc.
	 */
	public static void appendEncoded(StringBuilder name, String rName, StringBuilder sb, String desc) {
		name.append(rName);
		sb.append(AppPrefs.romanizeName(name.toString()));
		sb.append(desc);
	}

	public static void appendBoolAndLog(StringBuilder sb, boolean value, String tag) {
		sb.append(value);
		Log.d(tag, sb.toString());
	}

	/**
	 * Parses bytes 0 up to readAmount of destination with ParseOptions.ALL, collects what the
	 * callback receives into a list builder, and wraps the built list in a ParsedResult.
	 */
	public static ParsedResult copyToBuffer(Parser source, byte[] destination, int readAmount) {
		ListBuilder counter = ListFactory.newBuilder();
		IndexedCallback counterSink = new IndexedCallback(counter, 12);
		source.parse(destination, 0, readAmount, ParseOptions.ALL, counterSink);
		return new ParsedResult(counter.build());
	}

	public static void dispatchIndexed(StagedHandler lazyStack, Range range, int index) {
		lazyStack.handle(range, index, 0);
	}

	/**
	 * Uses the linear result, font scale times value, when the scale is below 1.03 or no converter
	 * exists for it; for example, a scale of 1.0 and 14sp gives 14.0. A textSize in any other unit
	 * throws IllegalStateException.
	 */
	public static float spToDp(ScreenDensity density, long textSize) {
		// sp 単位以外は変換できない
		if (!UnitTypes.isSame(TextSizes.getUnitType(textSize), 4294967296L)) {
			throw new IllegalStateException("Only Sp can convert to Px");
		}
		// フォントスケールが大きい時は変換表を使う
		if (density.getFontScale() >= 1.03F) {
			ScaleConverter converter = ScaleConverters.forScale(density.getFontScale());
			if (converter == null) {
				float value = TextSizes.getValue(textSize);
				return density.getFontScale() * value;
			}
			return converter.convert(TextSizes.getValue(textSize));
		}
		float value = TextSizes.getValue(textSize);
		return density.getFontScale() * value;
    }

	/**
	 * Converts in two steps, sp to dp and then dp to px, through the density, after the same unit
	 * check as spToDp.
	 */
	public static float spToPx(ScreenDensity density, long textSize) {
		if (!UnitTypes.isSame(TextSizes.getUnitType(textSize), 4294967296L)) {
			throw new IllegalStateException("Only Sp can convert to Px");
		}
		return density.toPx(density.toDp(textSize));
	}

	/**
	 * Packs the pixel size of zero for both dimensions into one long.
	 */
	public static long zeroPackedSize(ScreenDensity density) {
		return SizePacking.pack(density.toPx(0f), density.toPx(0f));
	}

    /**
     * Inputs 1 to 4 map to 0 to 3, and 5 to 11 map to 7 to 13, skipping 4 to 6; for example, 6
     * gives 8. Any other input reaches throw null, which raises NullPointerException.
     */
    public static int mapStyleCode(int expand) {
        switch(expand) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 7;
            case 6: return 8;
            case 7: return 9;
            case 8: return 10;
            case 9: return 11;
            case 10: return 12;
            case 11: return 13;
            default: throw null;
        }
    }

	/**
	 * For example, a=5, b=1, c=2 and d=3 give (5-1)*2+3 = 11.
	 */
	public static float scaleOffset(float a, float b, float c, float d) {
		return (a - b) * c + d;
	}

	/**
	 * For example, 2, 3, 4 and 5 give 2*3+4+5 = 15; the int math wraps on overflow.
	 */
	public static int multiplyAdd(int a, int b, int c, int d) {
		return a * b + c + d;
	}

	/**
	 * A null text throws NullPointerException from hashCode, and the product wraps on overflow.
	 */
	public static int hashScaled(int a, int b, String text) {
		return (text.hashCode() + a) * b;
	}

	/**
	 * String.valueOf turns a null text into "null", so null counts as 4 characters.
	 */
	public static int lengthPlus(int a, String text) {
		return String.valueOf(text).length() + a;
	}

	/**
	 * An offset of 1 returns the last element; an offset of 0 or one larger than the size throws
	 * IndexOutOfBoundsException.
	 */
	public static Object getFromEnd(ArrayList list, int offset) {
		return list.get(list.size() - offset);
	}

	public static String concatInt(int value, String text) {
		return new StringBuilder(text).append(value).toString();
	}

	/**
	 * Logs txt1 with exc1 but returns txt2 with exc2, so a caller can log one message and keep
	 * another; with txt2 empty, the result is just the exception's text.
	 */
	public static String logAndFormatError(String txt1, Exception exc1, String tag, String txt2, Exception exc2) {
		Log.d(tag, new StringBuilder(txt1).append(exc1).toString());
		return new StringBuilder(txt2).append(exc2).toString();
	}

	public static StringBuilder buildWithInt(String a, int b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	public static StringBuilder concat3(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	public static StringBuilder concat5(String a, String b, String c, String d, String e) {
		return new StringBuilder(a).append(b).append(c).append(d).append(e);
	}

	public static void validateAll(int a, int b, int c, int d, int e) {
		Validator.check(a);
		Validator.check(b);
		Validator.check(c);
		Validator.check(d);
		Validator.check(e);
	}

	/**
	 * Only a value of 0 throws. The stack walk finds the first Preconditions frame, or the first
	 * MiscUtils frame if there is none, and skips the run of frames from that class. It then names
	 * the next frame's class and method in the message and passes the exception to
	 * Preconditions.sanitizeStackTrace before throwing.
	 */
	public static void checkParameterNotNull(int value, String name) {
        if (value == 0) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String preconditionsClass = Preconditions.class.getName();
            int index = 0;
            // 呼び出し元のスタックフレームを探す
            while (index < stackTrace.length && !stackTrace[index].getClassName().equals(preconditionsClass)) {
                index++;
            }
            if (index == stackTrace.length) {
                preconditionsClass = MiscUtils.class.getName();
                index = 0;
                while (!stackTrace[index].getClassName().equals(preconditionsClass)) {
                    index++;
                }
            }
            while (stackTrace[index].getClassName().equals(preconditionsClass)) {
                index++;
            }
            StackTraceElement caller = stackTrace[index];
            String message = "Parameter specified as non-null is null: method " + caller.getClassName() + "."
                    + caller.getMethodName() + ", parameter " + name;
            NullPointerException exception = new NullPointerException(message);
            Preconditions.sanitizeStackTrace(exception, Preconditions.class.getName());
            throw exception;
        }
    }

	/**
	 * key1 gets outerValue and key2 gets value1; if the two keys are equal, the second put wins
	 * and leaves value1.
	 */
	public static void putPair(int outerValue, HashMap map, String key1, int value1, String key2) {
		map.put(key1, outerValue);
		map.put(key2, value1);
	}

	/**
	 * Picks the release step by runtime type; a null resource matches no instanceof test and ends
	 * in IllegalArgumentException.
	 */
	public static void closeAny(java.lang.AutoCloseable resource) throws Exception{
			if (resource instanceof AutoCloseable) {
				resource.close();
			} else if (resource instanceof ExecutorService) {
				com.google.android.material.datepicker.h0_2.x((ExecutorService) resource);
			} else if (resource instanceof TypedArray) {
				((TypedArray) resource).recycle();
			} else if (resource instanceof MediaMetadataRetriever) {
				((MediaMetadataRetriever) resource).release();
			} else if (resource instanceof MediaDrm) {
				((MediaDrm) resource).release();
			} else if (resource instanceof DrmManagerClient) {
				((DrmManagerClient) resource).release();
			} else if (resource instanceof ContentProviderClient) {
				((ContentProviderClient) resource).release();
			} else {
				throw new IllegalArgumentException();
			}
    }

	/**
	 * Logs at error level and also prints the stack trace.
	 */
	public static void logError(Exception exc, String txt1, String tag) {
		Log.e(tag, new StringBuilder(txt1).append(exc).toString());
		exc.printStackTrace();
	}

	public static void appendExceptionMessage(Exception exc, StringBuilder sb, String tag) {
		sb.append(exc.getMessage());
		Log.d(tag, sb.toString());
	}

	/**
	 * Unlike logInteger, this goes through Assertions.logMessage instead of Log.d.
	 */
	public static void logIntToTag(String text, int value, String tag) {
		Assertions.logMessage(tag, new StringBuilder(text).append(value).toString());
	}

	public static void logInteger(String text, Integer obj, String tag) {
        Log.d(tag, new StringBuilder(text).append(obj).toString());
    }

	public static void logString(String text, String msg, String tag) {
		Assertions.logMessage(tag, new StringBuilder(text).append(msg).toString());
	}

	public static void appendLongAndLog(StringBuilder sb, long value, String desc, String tag) {
		sb.append(value);
		sb.append(desc);
		Log.d(tag, sb.toString());
	}
}
