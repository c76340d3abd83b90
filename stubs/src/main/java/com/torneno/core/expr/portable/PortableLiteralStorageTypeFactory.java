// Stand-in for the platform's factory of literal storage types (passed along, no member is called).
package com.torneno.core.expr.portable;

public class PortableLiteralStorageTypeFactory {
}
