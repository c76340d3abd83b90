// Stand-in for the platform's source text of a parsed token.
package com.torneno.core.expr;

@lombok.Value
public class TokenText {
  String text;
}
