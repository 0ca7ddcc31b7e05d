/*
 * Subtype of ModelAudio that adds no fields or behaviour of its own.
 */
package com.gallanex.model;

public class ModelAvaiableAudio extends ModelAudio {
}
