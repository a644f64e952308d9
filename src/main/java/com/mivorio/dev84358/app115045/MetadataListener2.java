/*
 * Receives the stream title and station name found by StreamMetadataTask; a value not found
 * arrives as an empty string.
 */
package com.mivorio.dev84358.app115045;

public interface MetadataListener2
{
    void onMetadata(String mdata, String stationName);
}
