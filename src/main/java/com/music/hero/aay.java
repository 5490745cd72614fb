package com.music.hero;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.greenrobot.eventbus.ThreadMode;

/** Marks an {@link EventBus} subscriber method (one parameter: the event) and its thread mode. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface aay {
    ThreadMode a() default ThreadMode.POSTING;
}
