/*
 * Interface for objects that supply a JacketCommandTask through getSns.
 */
package com.norratro.utils;

import com.norratro.sns.JacketCommandTask;

public interface SnsSource {

    JacketCommandTask getSns();
}
