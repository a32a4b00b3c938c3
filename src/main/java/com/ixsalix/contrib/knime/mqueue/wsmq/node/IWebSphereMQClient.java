/*
 * Contract for a request-reply messaging client: set the connection properties, then exchange one
 * string per call.
 */
package com.ixsalix.contrib.knime.mqueue.wsmq.node;

public interface IWebSphereMQClient {
	public String sendAndReceive(String msg) throws WebSphereMQClientException;
	public void setConnectionProperties(WebSphereMQClientProperties prop);
}
