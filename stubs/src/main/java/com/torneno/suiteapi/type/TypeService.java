// Stand-in for the platform's type service, handed to conversions between typed values and Java objects.
package com.torneno.suiteapi.type;

public class TypeService {
}
