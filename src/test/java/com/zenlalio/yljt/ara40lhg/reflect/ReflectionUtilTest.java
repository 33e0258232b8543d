package com.zenlalio.yljt.ara40lhg.reflect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilTest {

    /** The one-argument overloads hand their argument on to the call. */
    @Test
    public void oneArgumentOverloadsPassTheirArgument() {
        assertEquals("ab", ReflectionUtil.<String>invokeMethod(String.class, "b", "concat", "a"));
        assertEquals("5", ReflectionUtil.<String>invokeStatic(Object.class, 5, "valueOf", String.class));
        assertEquals("abc", ReflectionUtil.newInstance(String.class, "abc", "java.lang.StringBuilder").toString());
    }
}
