// Stand-in for FullStory's FSDraw marker interface (drawables whose draw the recorder hooks).
package com.fullstory.instrumentation;

public interface FSDraw {
}
