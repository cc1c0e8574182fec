/*
 * Wraps a named module text and renders it as PRISM source for a ken, between a 'module <kenName>'
 * header and 'endmodule', turning each '$' into '<kenName>_'.
 */
package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;

public class ModuleImpl implements Module {
	private String name=null;
	private String text=null;
	public ModuleImpl(String name,String text){
		this.name=name;
		this.text=text;
	}
	@Override
	public String getFormat() {
		return "prism";
	}

	@Override
	public String getText(){
		return text;
	}
	@Override
	public String buildModule(Ken ken){
		String space=" ";
		String eol = "\n";
		String under="_";
		StringBuilder result = new StringBuilder();
		result.append("module"+space+ken.getName()+eol);
		// every '$' in the text is replaced by the ken's name as a prefix
		String [] parts=text.split("\\$");
		boolean first=true;
		for(String part : parts){
			if(!first){
				result.append(ken.getName()+under);
			}	
			result.append(part);
			first=false;
		}
		result.append(eol +"endmodule");	
		return result.toString();
	}
	@Override
	public String getName() {
		return name;
	}

}
