/*
 * Enumerates photo counts from one to nine, each used as the key for a list of templates.
 */
package com.prisario.photoeditor.myview.template.entity;

public enum PhotoCountType {
    ONE_PHOTO, TWO_PHOTO, THREE_PHOTO,
    FOUR_PHOTO, FIVE_PHOTO, SIX_PHOTO,
    SEVEN_PHOTO, EIGHT_PHOTO, NINE_PHOTO
}
