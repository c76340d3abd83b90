// Stand-in for the platform's Copilot prompt data: one attribute and the values offered for it in a prompt.
package com.torneno.copilot.generation;

import java.util.List;

public record CopilotPromptAttributeValues(String attributeName, List<String> attributeValues) {
}
