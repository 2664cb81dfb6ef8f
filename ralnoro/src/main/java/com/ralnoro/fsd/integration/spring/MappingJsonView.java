package com.ralnoro.fsd.integration.spring;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.view.AbstractView;

/**
 * Renders the model as JSON.
 *
 */
public class MappingJsonView extends AbstractView {

	private final Logger log = Logger.getLogger(MappingJsonView.class);

	private static final String CONTENT_TYPE = "application/json; charset=utf-8";

	public MappingJsonView() {
		setContentType(CONTENT_TYPE);
		// keep path variables out of the model
		setExposePathVariables(false);
	}

	@Override
	protected void renderMergedOutputModel(Map<String, Object> map,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A new mapper is built per request, so settings here never leak between renders.
		ObjectMapper mapper = new ObjectMapper();
		// only include fields if not null
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		// do not pretty print
		mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, false);
		// write date fields as text instead of timestamps
		mapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
		// get JSON data as a byte array and directly write to response stream
		byte[] output = mapper.writeValueAsBytes(filterModel(map));
		response.setContentType(CONTENT_TYPE);
		response.setContentLength(output.length);
		if (log.isDebugEnabled()) {
			log.debug("Content-Type: " + CONTENT_TYPE);
			log.debug("Content-Length: " + output.length);
			log.debug(new String(output, "UTF-8"));
		}
		IOUtils.write(output, response.getOutputStream());
	}

	/**
	 * Returns just the mapList contained in the model if there is one,
	 * otherwise the model without its binding results.
	 * 
	 * @param model the model to render
	 * @return The filtered object JSON will be serialized from
	 */
	protected Object filterModel(Map<String, Object> model) {
		// A non-null "mapList" entry replaces the whole model as the JSON root; every other model
		// entry is then dropped.
		if (model.get("mapList") != null)
			return model.get("mapList");
		Map<String, Object> result = new HashMap<String, Object>(model.size());
		for (Map.Entry<String, Object> entry : model.entrySet())
			if (!(entry.getValue() instanceof BindingResult))
				result.put(entry.getKey(), entry.getValue());
		return result;
	}

}
