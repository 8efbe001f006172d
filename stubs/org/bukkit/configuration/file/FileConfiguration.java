// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfiguration(File file, InputStream defaults){
		this.defaults = load(defaults);
		Map<String, Object> values;
		try(InputStream in = new FileInputStream(file)){
			values = load(in);
		} catch(IOException e){
			values = new LinkedHashMap<String, Object>();
		}
		this.values = values;
	}

	private static Map<String, Object> load(InputStream in){
		Map<String, Object> map = new Yaml().load(in);
		return map == null ? new LinkedHashMap<String, Object>() : map;
	}

	public FileConfigurationOptions options(){
		return options;
	}

	/**
	 * Takes the path as one top-level key; Bukkit splits it at dots into nested sections.
	 */
	private Object get(String path){
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public int getInt(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<?> getList(String path){
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	public void save(File file) throws IOException {
		Map<String, Object> saved = new LinkedHashMap<String, Object>();
		if(options.copyDefaults()){
			saved.putAll(defaults);
		}
		saved.putAll(values);
		file.getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = new FileWriter(file)){
			new Yaml(style).dump(saved, out);
		}
	}
}
