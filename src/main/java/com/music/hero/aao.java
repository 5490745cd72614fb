package com.music.hero;

/** The {@link EventBus} under its short name: aao.a() is the same bus. */
public class aao extends EventBus {
}
