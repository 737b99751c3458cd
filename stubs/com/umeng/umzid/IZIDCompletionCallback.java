// Part of the stand-in for umeng-asms (see ZIDManager): the type of init's callback, which the Umeng common
// SDK names by reflection and passes as null.
package com.umeng.umzid;

public interface IZIDCompletionCallback {
}
