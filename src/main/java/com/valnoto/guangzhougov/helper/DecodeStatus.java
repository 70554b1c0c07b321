/*
 * Three named states, PREVIEW, SUCCESS and DONE, with no fields or methods.
 */
package com.valnoto.guangzhougov.helper;

enum DecodeStatus {
	PREVIEW,
	SUCCESS,
	DONE
}
