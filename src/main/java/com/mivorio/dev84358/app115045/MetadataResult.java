/*
 * Title and station name from one metadata fetch, empty strings until found.
 */
package com.mivorio.dev84358.app115045;

final class MetadataResult
{
    String title="";
    String stationName="";
}
