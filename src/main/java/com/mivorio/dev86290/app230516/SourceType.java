/*
 * Kinds of data source the controller records; setDataSource sets FILE_DESCRIPTOR or PATH_OR_URL,
 * and only PATH_OR_URL can count as a stream or file source.
 */
package com.mivorio.dev86290.app230516;

public enum SourceType {
  NONE,
  FILE_DESCRIPTOR,
  PATH_OR_URL,
  CONTENT_URI,
}
