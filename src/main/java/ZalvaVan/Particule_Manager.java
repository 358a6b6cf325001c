/*
 * Keeps every particle type's descriptor, a 500 by 500 table of pairwise interaction outcomes and
 * a list of temperature-triggered transmutation rules, and loads and saves each of the three in
 * its own XML file with JDOM. All of this state is static, so every instance shares it. The first
 * constructor call loads descriptors, then interactions, then transmutation rules. That order
 * matters because the other two files name particles, and those names are turned into ids through
 * the by-name map filled by the descriptor load. The save methods turn ids back into names through
 * the by-id map.
 */
package ZalvaVan;

import ZalvaVan.DTOs.Particule_Descriptor;
import ZalvaVan.DTOs.Particule_interaction_description;
import ZalvaVan.DTOs.Particule_interaction_description.Resultat;
import ZalvaVan.DTOs.TransmutationRule;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

//This is where you can define all your pixel/voxel behaviour
public class Particule_Manager implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set to 1 by the first constructor call, so only that call loads the files; later instances
	 * reuse the static data already in place.
	 */
	static int once_only=0;
		// Configuration of the data :
		
	public static Particule_Descriptor[] list_particules= new Particule_Descriptor[500];
	// Access to the particules descriptors by id or by name :
	public static HashMap<Integer,Particule_Descriptor> list_particules_by_id= new HashMap<Integer,Particule_Descriptor>(500);
	/**
	 * Used by get_id_from_name to turn XML names into ids; two descriptors with the same name
	 * leave only the one added last here.
	 */
	public static HashMap<String,Particule_Descriptor> list_particules_by_name= new HashMap<String,Particule_Descriptor>(500);
	
	//Probability list of interactions :
	public static Particule_interaction_description[][] list_interactions_particules=new  Particule_interaction_description [500][500];	
	// Conversion table of particule /Energy  to another particule
	public static Vector<TransmutationRule> TransmutRules=new Vector<TransmutationRule>();
	/**
	 * Keyed by source id followed by the rule's boolean, so source 5 with a ">" rule gives
	 * "5true"; a second rule with the same key replaces the first here, while TransmutRules keeps
	 * both.
	 */
	public static HashMap<String,TransmutationRule> hTransmutRules=new HashMap<String,TransmutationRule>();
	
	
	
	// This is the BLANKSPACE
	public static int BLANK=0;
	
	// Sauve les particules
	public boolean Sauve_Particule_Description(String filename) throws Exception {

		
		Element root=new Element("Particules_Descriptions");
		Document doc=new Document(root);
		// Written in HashMap order, not id order, and only descriptors present in the by-id map
		// are saved.
		Collection col=list_particules_by_id.values();
		Iterator it=col.iterator();
		while(it.hasNext())
		{
			Particule_Descriptor pd=(Particule_Descriptor) it.next();
			Element elem=new Element("Particule");
			
			// Stores the text of Color.toString, which stringtoColor parses on load; that text
			// carries only r, g and b, so alpha is not kept.
			elem.setAttribute("col",""+pd.col.toString());
			elem.setAttribute("id_material",""+pd.id_material);
			elem.setAttribute("ENERGY",""+pd.ENERGY);
			elem.setAttribute("TEMPERATURE",""+pd.TEMPERATURE);
			elem.setAttribute("NATURE_TYPE",""+pd.NATURE_TYPE);
			elem.setAttribute("DENSITY",""+pd.DENSITY);
			elem.setAttribute("LATERAL_DSTY",""+pd.LATERAL_DENSITY);
			elem.setAttribute("DEAD_PROBABILITY",""+pd.DEAD_PROBABILITY);
			elem.setAttribute("MUTATE_TO_newid",""+pd.MUTATE_TO_newid);
			elem.setAttribute("named",""+pd.named);
			root.addContent(elem);
		}
		
		File f=new File(filename);
        FileOutputStream fos=new FileOutputStream(f);  
        PrintWriter pw=new PrintWriter(fos);                        
        // The same XML is printed to standard output as well as written to the file.
        new XMLOutputter().output(doc,System.out);
        new XMLOutputter().output(doc,pw);
        // Closing the writer flushes the buffered XML into the file; without it the file can be
        // left empty or cut short.
        pw.close();
        return true;
	    	
	
	}
	
	public boolean Sauve_Particule_Transmutation_Description(String filename) throws Exception {

		
		Element root=new Element("Particules_Transmutation_rules");
		Document doc=new Document(root);
		
		Iterator	 	it=TransmutRules.iterator();
		while(it.hasNext())
		{
			TransmutationRule rule=(TransmutationRule) it.next();
			Element elem=new Element("Transmutation");

			// Ids are written as names; a rule whose id has no descriptor makes get return null,
			// and reading named on it throws NullPointerException.
			elem.setAttribute("FromMaterial",""+list_particules_by_id.get(rule.id_name1).named);
			elem.setAttribute("ToMaterial",""+list_particules_by_id.get(rule.id_name2).named);
			elem.setAttribute("ProbaLevel",""+rule.level);
			// Written as "true" or "false", the form Boolean parsing reads back on load.
			elem.setAttribute("Greater",""+rule.operateur_plusgrand);

			root.addContent(elem);
		}
		
		File f=new File(filename);
        FileOutputStream fos=new FileOutputStream(f);  
        PrintWriter pw=new PrintWriter(fos);                        
        new XMLOutputter().output(doc,System.out);
        new XMLOutputter().output(doc,pw);
        pw.close();
        return true;
	    	
	
	}


	public boolean Sauve_Particule_Interactions_Description(String filename) throws Exception {
		Element root=new Element("Particules_Interactions_rules");
		Document doc=new Document(root);
		// Scans every cell, so a pair stored in both directions becomes two Interactions elements,
		// one for each order.
		for(int i=0;i<500;i++)
			for(int j=0;j<500;j++)
		{
			Particule_interaction_description pid=list_interactions_particules[i][j];
			
			if(pid!=null)
		{
			Element elem=new Element("Interactions");
			
			elem.setAttribute("MaterialS1",""+list_particules_by_id.get(pid.id_1).named);
			elem.setAttribute("MaterialS2",""+list_particules_by_id.get(pid.id_2).named);

			for(int k=0; k< pid.resultats.size(); k++)
			{
				Resultat rs=pid.resultats.elementAt(k);
				Element subelem=new Element("give");
				subelem.setAttribute("MaterialD1",""+list_particules_by_id.get(rs.id_result1).named);
				subelem.setAttribute("MaterialD2",""+list_particules_by_id.get(rs.id_result2).named);
				subelem.setAttribute("Probability",""+rs.probability);
				elem.addContent(subelem);
			}
			root.addContent(elem);
		}
		
		}
		File f=new File(filename);
        FileOutputStream fos=new FileOutputStream(f);  
        PrintWriter pw=new PrintWriter(fos);                        
        new XMLOutputter().output(doc,System.out);
        new XMLOutputter().output(doc,pw);
        pw.close();
        
        return true;
	}



	public boolean Charge_Particule_Interactions(String filename) throws Exception {
		// The table is replaced, not merged, so pairs missing from the file are gone after the
		// load.
		efface_particule_interactions();
		SAXBuilder sxb=new SAXBuilder();
		// no external entities in the rule files
		sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document=new Document();
        try {
			document=sxb.build(new File(filename));
		} catch (IOException e) {throw new Exception("XML file cannot be read!",e);}
         catch (JDOMException e) {throw new Exception("Syntax error in the XML file!",e);}
		Element root=document.getRootElement();
		List am=root.getChildren("Interactions");
		for(int i=0;i<am.size();i++)
	    {
			Element a=(Element)(am.get(i));
			String sname1=a.getAttributeValue("MaterialS1");
			String sname2=a.getAttributeValue("MaterialS2");
			// Creates the pair with an empty result list and only for [S1][S2]; the reverse
			// direction exists only if the file lists it too.
			ajout_interaction(sname1,sname2,new Vector<Resultat>());
			List al=a.getChildren("give");
			for(int j=0;j<al.size();j++)
		    {
				Element b=(Element)al.get(j);
				String dname1=b.getAttributeValue("MaterialD1");
				String dname2=b.getAttributeValue("MaterialD2");
				float PROB=new Float(b.getAttributeValue("Probability"));
				// Appends each give to the entry just created; names missing from the by-name map
				// resolve to id 0, and a malformed Probability throws NumberFormatException
				// without the wrapper message.
				recherche_interaction(get_id_from_name(sname1),get_id_from_name(sname2)).ajoute_resultat(get_id_from_name(dname1),get_id_from_name(dname2),PROB);
				
		    }
	    }
		
		
		
		return true;

	}
	private void efface_particule_interactions() {
		list_interactions_particules=new  Particule_interaction_description [500][500];
	}
	public boolean Charge_Particule_Description(String filename) throws Exception {
		// Only descriptors are cleared; the interaction table and transmutation rules still hold
		// the old ids.
		efface_particule_description();
		SAXBuilder sxb=new SAXBuilder();
		// no external entities in the rule files
		sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document=new Document();
        try {
			document=sxb.build(new File(filename));
		} catch (IOException e) {throw new Exception("XML file cannot be read!",e);}
         catch (JDOMException e) {throw new Exception("Syntax error in the XML file!",e);}
		Element root=document.getRootElement();
		List am=root.getChildren("Particule");
		for(int i=0;i<am.size();i++)
	    {
			Element a=(Element)(am.get(i));
			String named=a.getAttributeValue("named");
			// Used later as an index into the 500-slot array, so ids outside 0 to 499 throw
			// ArrayIndexOutOfBoundsException when the descriptor is added.
			int id=new Integer(a.getAttributeValue("id_material"));
			float DENSITY=new Float(a.getAttributeValue("DENSITY"));
			float LDENSITY=new Float(a.getAttributeValue("LATERAL_DSTY"));
			int NAT_T=new Integer(a.getAttributeValue("NATURE_TYPE"));
			int DEAD_PROBABILITY=new Integer(a.getAttributeValue("DEAD_PROBABILITY"));
			int MUTATE_TO_newid=new Integer(a.getAttributeValue("MUTATE_TO_newid"));
			float Energy=new Float(a.getAttributeValue("ENERGY"));
			float Temperature=new Float(a.getAttributeValue("TEMPERATURE"));
			Color col=stringtoColor(a.getAttributeValue("col"));
			Particule_Descriptor pid=new Particule_Descriptor(named,id,DENSITY,LDENSITY,NAT_T,DEAD_PROBABILITY,MUTATE_TO_newid,Energy,Temperature,col);
			ajoute_particule_description(pid);
			System.err.println("Charge Particule descriptor = "+pid);

	    }
		
		return true;		
	}

	public boolean Charge_Particule_Transmutation_Description(String filename) throws Exception {
		// Clears only the rule list; hTransmutRules keeps its old keys until they are overwritten.
		efface_particule_transmutation_description();
		SAXBuilder sxb=new SAXBuilder();
		// no external entities in the rule files
		sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document=new Document();
		try {
		document=sxb.build(new File(filename));
		} catch (IOException e) {throw new Exception("XML file cannot be read!",e);}
		catch (JDOMException e) {throw new Exception("Syntax error in the XML file!",e);}
		Element root=document.getRootElement();
		List am=root.getChildren("Transmutation");
		for(int i=0;i<am.size();i++)
	    {
			Element a=(Element)(am.get(i));
			String named1=a.getAttributeValue("FromMaterial");
			String named2=a.getAttributeValue("ToMaterial");
			float level=new Float(a.getAttributeValue("ProbaLevel"));
			// Boolean parsing gives true only for "true" in any case; any other text, or a missing
			// attribute, gives false and so a "<" rule.
			boolean greater=new Boolean(a.getAttributeValue("Greater"));

			
			System.err.println("Load "+named1+" -> "+named2+" "+a.getAttributeValue("Greater"));
			if(greater)
				ajoute_transmutationrule(named1,named2,level,">");
			else
				ajoute_transmutationrule(named1,named2,level,"<");
			
	    }
		
		return true;		
	}
	
	// Parses the text of Color.toString(), e.g. "java.awt.Color[r=..,g=..,b=..]"
	private Color stringtoColor(String str)
	{
		// Expects exactly the Color.toString layout: "java.awt.Color[r=255,g=0,b=10]" loses its
		// prefix and trailing bracket, becomes "r=255,g=0,b=10", and each part split on "=" gives
		// 255, 0 and 10.
		str=str.substring("java.awt.Color[".length());
		str=str.substring(0,str.length()-1);
		String m[]=str.split(",");
		
		int r=new Integer(m[0].split("=")[1]);
		int g=new Integer(m[1].split("=")[1]);
		int b=new Integer(m[2].split("=")[1]);
		
		
		return new Color(r,g,b);
	}
	
	
	
	

	public void ajoute_particule_description(Particule_Descriptor pd ) {
		// An id that is already taken is overwritten in the array and in the by-id map, but if the
		// name changed, the old name still maps to the old descriptor in the by-name map.
		list_particules[pd.id_material]=pd;
		list_particules_by_id.put(pd.id_material, pd);
		list_particules_by_name.put(pd.named, pd);
	}
	
	public void efface_particule_transmutation_description() {
		TransmutRules.removeAllElements();
		
	}

	public void efface_particule_description() {
		for(int i=0;i<list_particules.length;i++)
			list_particules[i]=null;
		list_particules_by_id.clear();
		list_particules_by_name.clear();
	}


	public  Particule_Manager()
	{
		// The file paths are relative to the working directory. One catch covers all three loads,
		// so a failure in an earlier file skips the later ones and the program keeps running with
		// whatever was loaded.
		if(once_only==0)
		{
			once_only=1;
		
			try {
				Charge_Particule_Description("ParticuleList1.xml_pid");
				Charge_Particule_Interactions("interactions1.xml_interact");	
				Charge_Particule_Transmutation_Description("TransmutRules1.xml_trules");
			} catch (Exception e) {
				System.err.println("Ne peux trouver les regles "+e);
				e.printStackTrace();
			}
		}

	}
	
	
	private void ajoute_transmutationrule(String nameSource, String nameDest,
			float f, String operateur) {
		// Any operator text other than "<" is treated as ">".
		boolean greater=true;
		if(operateur.equals("<"))
			greater=false;
		
		TransmutationRule rule1=new TransmutationRule(get_id_from_name(nameSource),get_id_from_name(nameDest),f,greater);
		TransmutRules.add(rule1);
		// Indexes the rule for lookup by source id and direction, in addition to the ordered list.
		hTransmutRules.put(rule1.id_name1+""+rule1.operateur_plusgrand,rule1);
		System.err.println("Add rule :"+rule1);
		
	}

	
	
	public static void ajout_interaction(String TYPE_1,String TYPE_2, Vector<Resultat> results) {
		
			// Fills only [TYPE_1][TYPE_2], unlike the int overload, which fills both directions.
			list_interactions_particules [get_id_from_name(TYPE_1)][get_id_from_name(TYPE_2)]= new Particule_interaction_description(get_id_from_name(TYPE_1), get_id_from_name(TYPE_2),results);
			
	}
	
	public static void ajout_interaction(int TYPE_1,int TYPE_2, Vector<Resultat> results) {
		
		// Both directions hold the same results Vector, so a result added through one entry shows
		// up through the other.
		list_interactions_particules [TYPE_1][TYPE_2]= new Particule_interaction_description(TYPE_1, TYPE_2,results);
		list_interactions_particules [TYPE_2][TYPE_1]= new Particule_interaction_description(TYPE_2, TYPE_1,results);
		
}

	public static void supprime_interaction(String TYPE_1,String TYPE_2, float probabilite) {
		
		// Clears both directions of the pair; the probability argument is not read.
		list_interactions_particules [get_id_from_name(TYPE_1)][get_id_from_name(TYPE_2)]=null;
		list_interactions_particules [get_id_from_name(TYPE_2)][get_id_from_name(TYPE_1)]=null;
	}
	public static void supprime_interaction(int TYPE_1,int TYPE_2, float probabilite) {
		
		list_interactions_particules [TYPE_1][TYPE_2]=null;
		list_interactions_particules [TYPE_2][TYPE_1]=null;
	}
	
	public static Particule_interaction_description recherche_interaction(int idTYPE1, int idTYPE2) {
		// Returns the stored entry or null; both ids must be within 0 to 499.
		if(list_interactions_particules[idTYPE1][idTYPE2]!=null)
		{
			return list_interactions_particules[idTYPE1][idTYPE2];
		}
		
		return null;
	}

	public static int get_id_from_name(String name) {
		
			// An unknown name yields 0, the same value as BLANK, so it is silently treated as the
			// blank material.
			if(list_particules_by_name.get(name)!=null)
				return list_particules_by_name.get(name).id_material;
			else
		
		return 0;
	}


	/**
	 * Returns the id of the first rule, in insertion order, whose source is id_material and whose
	 * condition holds, or -1 when none holds or the id is BLANK. A ">" rule fires when temperature
	 * is at or above its level, a "<" rule when temperature is strictly below it: with level 100
	 * and temperature 100 only ">" fires.
	 */
	public int laparticuledoitsetransformerenquoi(int id_material,float temperature)
	{
		// The blank material never transforms, whatever the temperature.
		if(id_material==BLANK)
			return -1;
		Iterator	 	it=TransmutRules.iterator();
		while(it.hasNext())
		{
			TransmutationRule rule=(TransmutationRule) it.next();
			if(rule.id_name1==id_material)
			{
				boolean ischecked=false;
				if(rule.operateur_plusgrand==true)
				{
					if(temperature>=rule.level)
						ischecked=true;
				}
				else
				{
					if(temperature<rule.level)
						ischecked=true;					
				}
				if(ischecked==true)
				{
					return rule.id_name2;
				}
			}
		}
		
		
		
		return -1;
	}

	/**
	 * Takes the lowest empty slot in the array, so a slot freed by clearing is reused; returns
	 * null when all 500 are filled.
	 */
	public Particule_Descriptor ajoute_particule_description() {
		int found=-1;
		for(int i=0;i<list_particules.length;i++)
		{
			if(list_particules[i]==null)
			{
				found=i;
				break;
			}
		}
		if(found!=-1)
		{
			Particule_Descriptor pid=new Particule_Descriptor(found);
			ajoute_particule_description(pid);
			return pid;
		}
		return null;
	}


	public String get_name_from_id(int id_name1) {
		// Throws NullPointerException when no descriptor is registered under the id.
		return list_particules_by_id.get(id_name1).named;
	}



}
