/*
 * Spring's Gson JSON converter built on GsonHelper's shared Gson instance, so REST bodies use
 * those settings.
 */
package net.draneria.network;

import net.draneria.util.GsonHelper;

import org.springframework.http.converter.json.GsonHttpMessageConverter;

public class MyMessageConverter extends GsonHttpMessageConverter {
	public MyMessageConverter(){
		super(GsonHelper.getGson());
	}
}
