package com.syrovio.framework.datatype.response;

import java.io.Serializable;

/**
 * Parent of the parsed response types.
 */
public class BaseResponse implements Serializable {
}
