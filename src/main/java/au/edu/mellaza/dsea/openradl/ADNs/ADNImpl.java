/*
 * Keeps an architecture's kens, gate protocols and binding relations. For each ken it also keeps a
 * set of component DFAs plus the subset of those added as synchronisation machines. initSComps
 * lazily creates empty sets in both per-ken maps, and every adding method runs it first, so
 * lookups after addKen, addComp or addSyncComp find sets rather than null. addCmachine and
 * addSmachine forward to addComp and addSyncComp.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.RelationInjectiveHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.automata.NFAModel;
import au.edu.mellaza.dsea.openradl.automata.Sym;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implementation of Architecture Structure Descriptor
 */
public class ADNImpl implements ADN {
	private Logger logger = Logger.getLogger(ADNImpl.class);

	private Set<Ken> kens;
	private Map<Gate, NFAModel> protocols;

	private Map<Ken, Set<DFA>> sComps;
	private Map<Ken, Set<DFA>> syncSComps;

	private Map<Binding, RelationInjectiveHashMapImpl<Sym, Sym>> relns;

	public ADNImpl() {
		kens = new HashSet<Ken>();
		protocols = new HashMap<Gate, NFAModel>();
		sComps = new HashMap<Ken, Set<DFA>>();
		syncSComps = new HashMap<Ken, Set<DFA>>();
		relns = new HashMap<Binding, RelationInjectiveHashMapImpl<Sym, Sym>>();

		logger.debug("just a test of logging.");
	}

	/**
	 * Idempotent: existing sets are kept, and only missing entries get a new empty HashSet.
	 */
	public void initSComps(Ken k) {
		if (!sComps.containsKey(k)) {
			sComps.put(k, new HashSet<DFA>());
		}
		if (!syncSComps.containsKey(k)) {
			syncSComps.put(k, new HashSet<DFA>());
		}
	}

	

	/**
	 * accessor
	 * 
	 * @see au.edu.mellaza.dsea.openradl.ADNs.ADN#sComps()
	 */
	@Deprecated
	public Map<Ken, Set<DFA>> sComps() {
		return this.sComps;
	}

	/**
	 * querier @see au.edu.mellaza.dsea.openradl.ADNs.ADN#getSComps(Ken)
	 */
	public Set<DFA> getSComps(Ken k) {
		// make sure an entry exists for k before looking it up
		initSComps(k);
		// The result is therefore never null; a ken never passed to addKen gets empty sets in both
		// maps but is not added to kens.
		return this.sComps().get(k);
	}

	/**
	 * querier @see au.edu.mellaza.dsea.openradl.ADNs.ADN#syncSComps()
	 */
	public Map<Ken, Set<DFA>> syncSComps() {
		return this.syncSComps;
	}

	/**
	 * mutator (inhibited) @see
	 * au.edu.mellaza.dsea.openradl.ADNs.ADN#addCmachine(Ken, DFA)
	 */
	@Override
	public void addComp(Ken k, DFA comp) {
		addKen(k);
		initSComps(k);
		sComps.get(k).add(comp);
	}

	/**
	 * mutator (inhibited) @see
	 * au.edu.mellaza.dsea.openradl.ADNs.ADN#addSmachine(Ken, DFA)
	 */
	@Override
	public void addSyncComp(Ken k, DFA sync) {
		addKen(k);
		initSComps(k);
		// A sync machine goes into both maps, which keeps each syncSComps set a subset of the
		// matching sComps set.
		sComps.get(k).add(sync);
		syncSComps.get(k).add(sync);

	}

	// accessor
	public Set<Ken> getKens() {
		return kens;
	}

	// mutators
	public void setKens(Set<Ken> kens) {
		// Replaces the set object itself, so later addKen and removeKen calls modify the caller's
		// set; the per-ken DFA maps are not rebuilt.
		this.kens = kens;
	}

	public void addKen(Ken k) {
		kens.add(k);
		initSComps(k);
	}

	public void removeKen(Ken k) {
		// Only removes the ken from kens; its entries in sComps and syncSComps remain.
		kens.remove(k);
	}

	public Map<Gate, NFAModel> getProtocols() {
		return protocols;
	}

	public void setProtocols(Map<Gate, NFAModel> protocols) {
		this.protocols = protocols;
	}

	@Override
	public void addCmachine(Ken k, DFA comp) {
		addComp(k, comp);
	}

	@Override
	public void addSmachine(Ken k, DFA sync) {
		addSyncComp(k, sync);
	}

	@Override
	public Map<Binding, RelationInjectiveHashMapImpl<Sym, Sym>> getBindingRelations() {
		return relns;
	}
}
