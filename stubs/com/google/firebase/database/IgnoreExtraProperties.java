// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// marks a class whose unknown keys are ignored without a warning when it is read with getValue(Class).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {}
