package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.EncodedKeyValues;

import java.util.Locale;

/**
 * Encodes a target query for DFP. It removes "/", "=" and ";", replaces spaces
 * with "_" and converts everything to lower case.
 */
public class DfpEncodeQuery extends EncodedKeyValues
{
    public DfpEncodeQuery()
    {
        super(";",";","=", new GenericLocaleReplaceCharacterMapper(Locale.US));
        // These strip the separator characters handed to the superclass, so a value cannot split
        // its own key/value pair.
        mapper.add("/", "");
        mapper.add("=", "");
        mapper.add(";", "");
        mapper.add(" ", "_");

        // finally we convert everything to lower case.
        mapper.add(CharacterMapper.MapOperation.ToLower);
    }
}
