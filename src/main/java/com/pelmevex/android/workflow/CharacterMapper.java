/*
 * Declares a string mapper that collects literal replacements and whole-string operations and
 * applies them in replace. MapOperation supplies case conversion with a given Locale, plus
 * trimming, which ignores the locale. KeyValue is an immutable pair of strings.
 */
package com.pelmevex.android.workflow;

import java.util.Locale;

public interface CharacterMapper
{
    public void add(String from, String to);

    public void add(MapOperation operation);

    public String replace(String source);

    // Allow functioning mapping operations for straight replace or collating
    public enum MapOperation
    {
        ToLower
        {
            @Override
            public String invoke(String s, Locale l)
            {
                return s.toLowerCase(l);
            }
        },
        ToUpper
        {
            @Override
            public String invoke(String s, Locale l)
            {
                return s.toUpperCase(l);
            }
        },
        Trim
        {
            @Override
            public String invoke(String s, Locale l)
            {
                return s.trim();
            }
        },
        ;

        /**
         * Each constant overrides this, so an operation is applied by calling invoke on the
         * constant.
         */
        public abstract String invoke(String s, Locale l);
    }

    public class KeyValue
    {
        public final String key;
        public final String value;

        public KeyValue(String k, String v){
            key = k;
            value = v;
        }
    }
}
