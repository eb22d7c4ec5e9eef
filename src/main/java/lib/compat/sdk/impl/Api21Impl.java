package lib.compat.sdk.impl;

/**
 * API 21 to 23: nothing beyond the base.
 */
public class Api21Impl extends BaseImpl {
}
