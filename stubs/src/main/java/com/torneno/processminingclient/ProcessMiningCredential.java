// Stand-in for the credential the process-mining client sends with each request.
package com.torneno.processminingclient;

public class ProcessMiningCredential {
}
