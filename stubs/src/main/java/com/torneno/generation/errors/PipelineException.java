// Stand-in for the platform's generation pipeline failure.
package com.torneno.generation.errors;

public class PipelineException extends Exception {
}
