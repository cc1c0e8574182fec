package au.edu.mellaza.dsea.openradl;

/**
 * Basic interface for importers. Importers read in composite designs and behavioural descriptions,
 * and construct a name space.  Multiple different importers can generate the same representation of
 * a model from multiple different sources.
 */
public interface Importer {

	/**
	 * Interface fields are implicitly public static final, so all of these are shared constants.
	 */
	public static String DEFAULT_MAPPING_SUFFIX = "_map";
	public static String DEFAULT_SERVICE_NAME = "service";
	public static String DEFAULT_REFERENCE_NAME = "requires";
	
	/**
	 * Plain text, unlike DELIMITER_ELEMENT; passed to a regex method, "." would match any
	 * character.
	 */
	public static String DELIMITER_REFERENCE = ".";
	/**
	 * A regex character class matching either '/' or '\', meant for pattern methods such as
	 * String.split rather than literal matching.
	 */
	public static String DELIMITER_ELEMENT = "[/\\\\]";
	public static String DELIMITER_PATH = "/";
	/**
	 * A single backslash; the Java literal needs the escape.
	 */
	public static String DELIMITER_PATH_ALT = "\\";
	
	public static String TAG_COMPOSITE = "composite"; 
	public static String TAG_DOMAIN = "domain";
	public static String TAG_COMPONENT = "component";
	public static String TAG_SERVICE = "service";
	public static String TAG_REFERENCE = "reference";
	public static String TAG_WIRE = "wire";
	public static String TAG_PROPERTY = "property";
	public static String TAG_BEHAVIOR = "behavior";
	public static String TAG_BEHAVIOR_ALT = "radl.behaviour";
	public static String TAG_PROTOCOL = "protocol";

	public static String ATTRIBUTE_NAME = "name";
	public static String ATTRIBUTE_PROMOTE = "promote";
	public static String ATTRIBUTE_SIZE = "size";
	
	public static String ATTRIBUTE_SOURCE = "source";
	public static String ATTRIBUTE_TARGET = "target";
	public static String ATTRIBUTE_TYPE = "type";
	public static String ATTRIBUTE_CHANNEL = "channel";
	public static String ATTRIBUTE_URGENT = "urgent";

	public static String FORMAT_DFA = "dfa";
	public static String FORMAT_PRISM = "prism";
	public static String FORMAT_PROMELA = "promela";
	public static String FORMAT_UPPAAL = "uppaal";
	public static String FORMAT_DECL = "decl";
	public static String FORMAT_FSP = "fsp";
	
	public static String TYPE_INTEGER = "integer";
	public static String TYPE_DECIMAL = "decimal";
	public static String TYPE_STRING = "string";
	public static String TYPE_BOOLEAN = "boolean";
	
	/**
	 * Starts the generation of an object with the given qualified name and type identifier.
	 * @param objectName the qualified name of the object to generate
	 * @param objectType the type identifier of the object to generate
	 * @return the model generated for the requested object
	 */
	public Model generate(String objectName, String objectType) throws Exception;
	
}
