package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.RelationInjectiveHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.automata.NFAModel;
import au.edu.mellaza.dsea.openradl.automata.Sym;

import java.util.Map;
import java.util.Set;

/**
 * Interface of Architecture definition net A, similar to KenComposite O for
 * subken collection
 */
public interface ADN {
	// accessor - kens
	public abstract Set<Ken> getKens();

	// mutator - kens
	public abstract void setKens(Set<Ken> kens);

	public abstract void addKen(Ken k);

	public abstract void removeKen(Ken k);

	// accessors
	public abstract Map<Gate, NFAModel> getProtocols();

	// mutators
	public abstract void setProtocols(Map<Gate, NFAModel> protocols);

	/**
	 * For each binding, an injective relation pairing symbols on one side with symbols on the
	 * other.
	 */
	public abstract Map<Binding, RelationInjectiveHashMapImpl<Sym, Sym>> getBindingRelations();

	// knen - computational component
	public abstract Map<Ken, Set<DFA>> sComps();

	/**
	 * Querier
	 * 
	 * @param k
	 * @return
	 */
	public abstract Set<DFA> getSComps(Ken k);

	/**
	 * Querier
	 * 
	 * @return
	 */
	public abstract Map<Ken, Set<DFA>> syncSComps();

	// mutators
	public abstract void addCmachine(Ken k, DFA comp);

	/**
	 * Records a synchronisation machine for ken k, in contrast to the computational machines added
	 * by addCmachine.
	 */
	public abstract void addSmachine(Ken k, DFA sync);

	// the order of given method names should preferrably be opposite when
	// culminating into public API, but internal methods should keep the names
	// as addXComp
	@Deprecated
	public abstract void addComp(Ken k, DFA comp);

	@Deprecated
	public abstract void addSyncComp(Ken k, DFA sync);
}
