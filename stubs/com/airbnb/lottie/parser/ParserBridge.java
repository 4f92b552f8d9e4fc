// Not a stand-in: a public entry to package-private members of Lottie 3.4.0's parser
// (KeyframesParser.parse and the ValueParser interface), which wallet.util.WalletUtils calls.
// It sits in Lottie's own package so that it can reach them; Lottie itself is the served library.
package com.airbnb.lottie.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;
import java.util.List;

public final class ParserBridge {

    /** A public name for Lottie's package-private ValueParser. */
    public interface Parser<V> extends ValueParser<V> {
    }

    private ParserBridge() {
    }

    /** Wraps one of Lottie's public parsers (FloatParser.INSTANCE, IntegerParser.INSTANCE...) as a Parser. */
    public static <V> Parser<V> of(final ValueParser<V> parser) {
        return new Parser<V>() {
            @Override
            public V parse(JsonReader reader, float scale) throws IOException {
                return parser.parse(reader, scale);
            }
        };
    }

    /** KeyframesParser.parse: the keyframes of one animatable value, each parsed with the given parser. */
    public static <T> List<Keyframe<T>> parseKeyframes(JsonReader reader, LottieComposition composition,
            float scale, ValueParser<T> parser) throws IOException {
        return KeyframesParser.parse(reader, composition, scale, parser);
    }
}
