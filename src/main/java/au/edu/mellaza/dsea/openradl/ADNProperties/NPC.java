/*
 * Computes cost bounds, such as worst-case time and energy, over an annotated net of state
 * machines. It walks the net's graph in topological order and gives each element a NetState whose
 * bound is built by a pluggable cost model of par, seq, alt and loop operators, plus a projection
 * x to an integer. NodeOp is the per-node rule: actions join their predecessors with NetParOp and
 * then add their own weight with NetMSeqOp, while states join predecessors with NetUnionOp before
 * the same seq step. Weights come from a WeightMap keyed by element, resource, symbolic state and
 * a throttle parameter kept in resParam. The static scheduledBound search instead advances a
 * TopOrder cut step by step, copying NPC and GraphDecorator for each branch, choosing action,
 * resource and throttle, and collecting Pareto-optimal Result records keyed by the trace of
 * conflict choices. Explored search states are memoised in static caches that scheduledBound
 * clears at the start of each run.
 */
package au.edu.mellaza.dsea.openradl.ADNProperties;

import au.edu.mellaza.dsea.openradl.ADNProperties.PetriNet.Action;
import au.edu.mellaza.dsea.openradl.ASTHelper;
import au.edu.mellaza.dsea.openradl.CollectionsHelper;
import au.edu.mellaza.dsea.openradl.CollectionsHelper.ListComparator;
import au.edu.mellaza.dsea.openradl.Function;
import au.edu.mellaza.dsea.openradl.OutParam;
import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.RelationHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.FSAState;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;
import au.edu.mellaza.dsea.openradl.dfavector.LoopEntryState;
import au.edu.mellaza.dsea.openradl.dfavector.LoopExitState;
import au.edu.mellaza.dsea.openradl.graph.AbstractGraphView;
import au.edu.mellaza.dsea.openradl.graph.BasicRichGraph;
import au.edu.mellaza.dsea.openradl.graph.ConnectedComponents;
import au.edu.mellaza.dsea.openradl.graph.Edge;
import au.edu.mellaza.dsea.openradl.graph.GraphHelper;
import au.edu.mellaza.dsea.openradl.graph.GraphHelper.GraphDecorator;
import au.edu.mellaza.dsea.openradl.graph.GraphView;
import au.edu.mellaza.dsea.openradl.graph.TopologicalOrder;
import au.edu.mellaza.dsea.openradl.graph.TransposedGraph;
import au.edu.mellaza.dsea.openradl.higherautomata.ConstantExpression;
import au.edu.mellaza.dsea.openradl.higherautomata.LoopTransition;
import au.edu.mellaza.dsea.openradl.higherautomata.SymbolicState;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;

import static au.edu.mellaza.dsea.openradl.CollectionsHelper.listCopy;
import static au.edu.mellaza.dsea.openradl.CollectionsHelper.mapCopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Property calculator whose per-instance maps (resAlloc, resParam, loopCost, lastAllocated)
 * describe one branch of the schedule search. The copy constructor rebuilds them through mapCopy
 * and clone, and creates fresh operator objects bound to the copy, so that scheduling a choice in
 * one branch goes into that branch's maps.
 */
public class NPC<D,N> implements PropertyCalculator<NetState<D>>{
  /**
   * Orders actions by the string form of their symbol, so two actions with the same symbol compare
   * as 0; used through ListComparator to sort trace keys when results are printed.
   */
  private static class ActionComparator implements Comparator<Action>{

    @Override
    public int compare(Action a0, Action a1) {
      int result = a0.sym.toString().compareTo(a1.sym.toString());
      logger.debug(a0 + " " + a1 + " " + result);
      return result;
    }
    
  }
  /**
   * Integer sum with identity 0; the canned time models use it as seq, so steps taken one after
   * another add their durations.
   */
  public static class AddOp implements BinaryOpMonotyped<Integer> {

    @Override
    public Integer compose(Integer a, Integer b) {
      return a+b;
    }

    @Override
    public Integer identity() {
      return 0;
    }

  }
  /**
   * Cost model whose values are EnergyPoints, each mapping machines to the energy accumulated on
   * them; theNet supplies belongsTo for the seq operator.
   */
  public static class EnergyCostModel implements SMDPNCostModel<EnergyPoint,Integer> {

    SMDPN theNet;
    Relation<Object,DFAModel> res;
    public EnergyCostModel(SMDPN theNet, Map<Object, Object> props,
        Relation<Object, DFAModel> res) {
      this.theNet = theNet; this.res = res;
    }
    /**
     * Parallel composition copies a's entries and then lets b's entries replace them, so a machine
     * present in both keeps b's value rather than a sum. Example: a={M1:3, M2:4}, b={M2:1} gives
     * {M1:3, M2:1}, tagged with b's element and b's key set as owners.
     */
    public class EnergyParOp implements BinaryOpMonotyped<EnergyPoint> {
      @Override
      public EnergyPoint compose(EnergyPoint a, EnergyPoint b) {
        EnergyMap result = new EnergyMap();
        result.putAll(a.eMap);
        for (DFAModel o : b.eMap.keySet() ){
          Integer e2 = b.eMap.get(o);
          result.put(o, e2);
        }
        EnergyPoint rp = new EnergyPoint(b.elem,b.eMap.keySet(),result);
        return rp;
      }
      @Override
      public EnergyPoint identity() {
        return new EnergyPoint(null,null,new EnergyMap());
      }
    }
    BinaryOpMonotyped<EnergyPoint> par = new EnergyParOp();
    @Override
    public BinaryOpMonotyped<EnergyPoint> par() {
        return par;
    }
    /**
     * Sequential composition adds a and b per machine, but only over the machines b's element
     * belongs to plus b's owners; machines found only in a are left out of the result. Example:
     * b.elem in M1, owners null, a={M1:3, M2:4}, b={M1:2} gives {M1:5}.
     */
    public class EnergySeqOp implements BinaryOpMonotyped<EnergyPoint> {
      @Override
      public EnergyPoint compose(EnergyPoint a, EnergyPoint b) {
        EnergyMap result = new EnergyMap();
        // b must be non-null; a may have no entry for a machine, which then counts as 0 (the
        // identity has an empty map).
        if (b == null) throw new IllegalStateException();
        Set<DFAModel> s = new HashSet<>(theNet.belongsTo().related(b.elem));
        if (b.owners != null) s.addAll(b.owners);
        for (DFAModel d : s) {
          Integer av = a.eMap.get(d);
          Integer bv = b.eMap.get(d);
          if (av == null) av = 0;
          if (bv == null) bv = 0;
          result.put(d, (av + bv));
        }
        EnergyPoint rp = new EnergyPoint(b.elem,s,result);
        return rp;
      }
      @Override
      public EnergyPoint identity() {
        return new EnergyPoint(null,null,new EnergyMap());
      }
    }
    BinaryOpMonotyped<EnergyPoint> seq = new EnergySeqOp();
    @Override
    public BinaryOpMonotyped<EnergyPoint> seq() {
        return seq;
    }
    /**
     * Alternative composition keeps, per machine, the larger of the two energies, starting from
     * a's entries. Example: a={M1:3}, b={M1:5, M2:2} gives {M1:5, M2:2}.
     */
    public class EnergyAltOp implements BinaryOpMonotyped<EnergyPoint> {
      @Override
      public EnergyPoint compose(EnergyPoint a, EnergyPoint b) {
        EnergyMap result = new EnergyMap();
        result.putAll(a.eMap);
        for (DFAModel d : b.eMap.keySet()){
          // A null machine key in b's map is rejected rather than stored.
          if (d == null) throw new IllegalStateException();
          Integer av = a.eMap.get(d);
          Integer bv = b.eMap.get(d);
          if (av == null) av = 0;
          if (bv == null) bv = 0;
          result.put(d, Math.max(av, bv));
        }
        EnergyPoint rp = new EnergyPoint(b.elem,b.eMap.keySet(),result);
        return rp;
      }

      @Override
      public EnergyPoint identity() {
        return new EnergyPoint(null,null,new EnergyMap());
      }
    }
    BinaryOpMonotyped<EnergyPoint> alt = new EnergyAltOp();
    @Override
    public BinaryOpMonotyped<EnergyPoint> alt() {
      return alt;
    }
    /**
     * Scales each machine's energy by the loop bound. Example: {M1:3} with bound 4 gives {M1:12};
     * a null bound fails when it is unboxed.
     */
    public class EnergyLoopOp implements LoopOp<EnergyPoint,Integer> {
      @Override
      public EnergyPoint compose(EnergyPoint a, Integer b) {
        EnergyMap result = new EnergyMap();
        for (DFAModel d: a.eMap.keySet()){
          result.put(d, a.eMap.get(d) * b);
        }
        return new EnergyPoint(a.elem,a.eMap.keySet(),result);
      }
    }
    LoopOp<EnergyPoint, Integer> loop = new EnergyLoopOp();
    @Override
    public LoopOp<EnergyPoint, Integer> loop() {
      return loop;
    }
    /**
     * Projects a point to one integer by summing over all machines. Example: {M1:5, M2:2} gives 7;
     * an empty map gives 0.
     */
    public class X implements Function<EnergyPoint, Integer> {
      @Override
      public Integer get(EnergyPoint v) {
        Integer result = 0;
        for (DFAModel res : v.eMap.keySet()){
          result = result + v.eMap.get(res);
        }
        return result;
      }
    }
    Function<EnergyPoint, Integer> x = new X();
    @Override
    public Function<EnergyPoint, Integer> x() {
      return x;
    }
  }
    /**
     * Loop operator that returns the body cost unchanged, whatever the bound.
     */
    public static class IgnoreLoopOp implements LoopOp<Integer,Integer> {

    @Override
    public Integer compose(Integer a, Integer b) {
      return a;
    }
    
  }
  /**
   * Lexicographic order on property maps, following the given list of property names. Example with
   * order [WCT, WCE]: {WCT:5, WCE:9} sorts before {WCT:6, WCE:1}. Each listed name must be present
   * in both maps when the maps differ, because the values are unboxed for the comparison.
   */
  private static class MapComparator implements Comparator<Map<String,Integer>> {
    List<String> order;
    public MapComparator(List<String> order) {
      this.order = order;
    }

    public int compare(Map<String, Integer> o1, Map<String, Integer> o2) {
      int result = compareInternal(o1,o2);
      return result;
    }
    public int compareInternal(Map<String, Integer> o1, Map<String, Integer> o2) {
      int result = 0;
      // Maps that agree on every key of o1 compare as 0 before any property is unboxed.
      if (eq(o1,o2)) return 0;
      for (String s : order){
        if (o1.get(s) < o2.get(s)) return -1;
        else if (o1.get(s) > o2.get(s)) return 1;
      }
      return result;
    }
  }
  /**
   * Maximum with identity 0. This works as a neutral start only while costs are non-negative,
   * since max(0, x) = x then.
   */
  public static class MaxOp implements BinaryOpMonotyped<Integer> {

    @Override
    public Integer compose(Integer a, Integer b) {
      Integer result  = Math.max(a, b);
      return result;
    }

    @Override
    public Integer identity() {
      return 0;
    }

  }
  /**
   * Minimum with identity Integer.MAX_VALUE, so the first value composed always replaces the
   * start.
   */
  public static class MinOp implements BinaryOpMonotyped<Integer> {

    @Override
    public Integer compose(Integer a, Integer b) {
      return Math.min(a, b);
    }

    @Override
    public Integer identity() {
      return Integer.MAX_VALUE;
    }

  }
  /**
   * Product with identity 1.
   */
  public static class MultComposeOp implements BinaryOpMonotyped<Integer> {

    @Override
    public Integer compose(Integer a, Integer b) {
      return a * b;
    }

    @Override
    public Integer identity() {
      return 1;
    }

  }
  /**
   * Loop cost as body cost times iteration bound. Example: 7 per iteration and a bound of 10 give
   * 70.
   */
  public static class MultLoopOp implements LoopOp<Integer, Integer> {
    @Override
    public Integer compose(Integer res, Integer loopBound) {
      return res * loopBound;
    }

  }
  /**
   * Adds one element's own weight to the bound carried in from its predecessor join. Places are
   * priced on their allocated resource, or on their owner's machine when nothing is allocated.
   * Actions par-combine the weight of each participating machine with the weight on their
   * allocated resource. States that come from a loop exit also add the stored summary cost of the
   * loop.
   */
  class NetMSeqOp {
    public NetState<D> compose(NetState<D> pre, Object next) {
      NetState<D> result = new NetState();
      result.pos = next;
      D localWt = null; 
      // we must work out the cost of waiting to get to next-(or the transition to be completed)
      // for simple locations that just means changing the owner, for places in multiple machines
      // it means adding a restriction to the local time of each machine against finishing execution
      // to-(an action)
      if (theNet.isPlace(next)){
        SymbolicState state = pre.symbolicStates.get(theNet.location(next));
        // In NodeOp's calls, pre.pos is the same element as next (both join operators set pos to
        // v), so owner is the machine of next itself.
        DFAModel owner = theNet.location(pre.pos);
        result.symbolicStates.put(owner, pre.symbolicStates.get(owner));
        DFAModel res = owner;
        // An explicit allocation made by scheduleChoice overrides the default owning machine.
        if (resAlloc.containsKey(next)){
          res = resAlloc.get(next);
        }
        if (res == null){
          logger.error("**** illegal " + next.toString() + " " + ASTHelper.abbr(next));
          throw new IllegalStateException(next.toString() + " " + ASTHelper.abbr(next));
        }
        // note the implicit assumption here that no fractions of the resource
        // are given to only part of the defining action. a more realistic
        // scheduler might add this kind of fraction, but we would need to work
        // out exactly what that means.
        localWt = weights.costOf(next, res,
            pre.symbolicStates.get(owner),
            getParam(owner, next));
        // costOf must price every place on its resource; a null weight stops the calculation here,
        // before it can reach the seq operator.
        if (localWt == null){
          throw new IllegalStateException("at " + next);
        }
      }
      else if (theNet.isTransition(next)){
        // The accumulator starts from par's identity, so an action that runs on a single machine
        // ends up with just that machine's weight.
        D bound = costModel.par().identity();
        theNet.transitionLabel(next);
        // Only Action objects carry the per-machine transition map needed below.
        if (!(next instanceof Action)) throw new IllegalStateException();
        Action a = (Action) next;
        // Each machine taking part in the action is priced under its own symbolic state and its
        // own throttle parameter, and the machine's symbolic state is carried into the result.
        for (DFAModel m : a.transitions.keySet()){
          Transition tr = a.transitions.get(m);
          // TODO need a different costmodel for WCE as opposed to WCT
          D lBound = weights.costOf(a,m,pre.symbolicStates.get(m),getParam(m, next));
          bound = costModel.par().compose(bound, lBound);
          result.symbolicStates.put(m,pre.symbolicStates.get(m));
        }
        // An allocated resource adds its own weight, priced without a symbolic state. Example
        // under wctime: machine weights 3 and 5 and a resource weight 4 give max(0, 3, 5, 4) = 5.
        if (resAlloc.containsKey(next)){
          DFAModel res = resAlloc.get(next);
          D lBound = weights.costOf(a, resAlloc.get(next),null,getParam(res, next));
          bound = costModel.par().compose(bound, lBound);
        }
        localWt = bound;
        if (localWt == null) throw new IllegalStateException();
        // The map filled in the loop above is replaced by pre's own map object, so the two states
        // share it from here on.
        result.symbolicStates = pre.symbolicStates;
      }
      else {
        throw new IllegalArgumentException("can't handle " + ASTHelper.abbr(next));
      }
      if (localWt == null) throw new IllegalStateException();
      // the seq operation later is calculated much as it would for plain graphs
      // however, here the graph nodes chosen to represent the net are actions (or sets of actions)
      // we need the sum of the local wts (for this action in this machine)
      // this net state, and the previous state of this location should be equal, but
      // whatever.
      D bound = costModel.seq().compose(pre.getBound(),localWt);
      result.setBound(bound);
      if (next instanceof State){
        State s = (State)next;
        State s0 = s.absoluteOrigin();
        // A state from a loop exit adds the loop summary, which must already be stored in loopCost
        // under the matching entry state; otherwise the calculation throws.
        if (s0 instanceof LoopExitState){
          LoopExitState es = (LoopExitState)s0;
          if (!loopCost.containsKey(es.getEntry())) throw new IllegalStateException(ASTHelper.abbr(es));
          D lcost = loopCost.get(es.getEntry());
          result.setBound(costModel.seq().compose(result.getBound(),lcost));
        }
      }
      // The critical set is the chain of elements that decided the bound: the predecessor's chain
      // plus this element.
      result.getCritical().addAll(pre.getCritical());
      result.getCritical().add(next);
      return result;
    }
    /**
     * No identity exists for this operator, so callers must always supply a predecessor state.
     */
    public NetState identity() {
      throw new IllegalStateException("not implemented");
    }  
  }
  
  /**
   * Joins the states of all predecessors of an action (or of a null node) that run in parallel.
   * The bound is par over every predecessor, and the critical elements come only from the
   * predecessors whose bound equals the joined bound. Example under wctime: predecessor bounds 5
   * and 8 join to 8, and only the chain of the 8 is kept. With no predecessors the bound is par's
   * identity and the symbolic map is empty.
   */
  class NetParOp {

    public NetState<D> compose(Collection<NetState<D>> pres, Object v) {
      // the set of symbolic states on various machines involved in this state. 
      NetState<D> result = new NetState<>();
      result.pos = v;
      result.setBound(costModel.par().identity());
      // only one location sets a symbolic state. maybe we don't really need a map here but
      // its nice to traffic in net states at a higher level.
      for (NetState<D> pre : pres){
        // Every predecessor must already have been decorated with a bound; a missing one is
        // reported here rather than inside the cost model.
        if (pre == null) throw new IllegalStateException();
        if (pre.getBound() == null) throw new IllegalStateException(pre.toString());
        Object s = pre.pos;
        // Each predecessor contributes the symbolic state of the machine it sits on, keyed by that
        // machine.
        DFAModel preOwner = theNet.location(s);
        SymbolicState state = pre.symbolicStates.get(preOwner);
        result.symbolicStates.put(preOwner, state);
        result.setBound(costModel.par().compose(result.getBound(),pre.getBound()));
        if (result.getBound() == null) throw new IllegalStateException();
      }
      for (NetState<D> pre : pres){
        if (result == null || result.getBound() == null) throw new IllegalStateException();
        if (pre == null || pre.getBound() == null) throw new IllegalStateException();
        // Every predecessor that ties with the joined bound contributes its chain, so several
        // chains can be critical at once.
        if (result.getBound().equals(pre.getBound())) result.getCritical().addAll(pre.getCritical());
      }
      return result;
    }

    public NetState identity() {
      throw new IllegalStateException("not implemented");
    }
  
  }
  /**
   * Joins alternative incoming paths at a state with the alt operator: max under wctime, min under
   * bctime. v must be a State, and its machine keys the symbolic state that is carried forward.
   */
  class NetUnionOp {

    public NetState<D> compose(Collection<NetState<D>> pres, Object v) {
      State s = (State)v;
      NetState<D> result = new NetState<>();
      result.pos = v;
      // the set of symbolic states on various machines involved in this state. 
      DFAModel owner = theNet.location(s);
      result.setBound(costModel.alt().identity());
      // assume left hand paths unfold in later iterations of the loop
      // that check for conditionals will accumulate local states here
      if (!pres.isEmpty()){
        for (NetState<D> pre : pres){
          if (pre == null) throw new AssertionError(v);        
          if (pre.symbolicStates == null) throw new AssertionError(pre);
          result.symbolicStates.put(owner, pre.symbolicStates.get(owner));
          result.setBound(costModel.alt().compose(result.getBound(), pre.getBound()));
        }
        for (NetState<D> pre : pres){
          // Critical chains come from the predecessors whose bound ties with the chosen one.
          // Example under bctime: bounds 6 and 9 give 6, and only the chain of the 6 is kept.
          if (result.getBound().equals(pre.getBound())) result.getCritical().addAll(pre.getCritical());
        }
      }
      else {
        // this is a state representing the initial state of some machine.
        // note that we assume some transition will be added to this later in the proces.
        // they transition will be costed with a resource allocated to this location
        // either implicitly, or by an explicit assignment. A start place has spent nothing yet.
        result.setBound(costModel.seq().identity());
        // A state with no predecessors starts a machine: the bound is seq's identity (0 under the
        // canned models), the symbolic state is built from the constant parameters, and the state
        // itself starts the critical chain.
        result.symbolicStates.put(owner, SymbolicState.makeConcreteState(params));
        result.getCritical().add(v);
      }
      return result;
    }
  
    /**
     * No identity exists for this operator.
     */
    public NetState identity() {
      throw new IllegalStateException("not implemented");
    }
  
  }
  /**
   * Graph view over the net that GraphHelper and GraphDecorator use both to walk the net and to
   * compute each node's property. Elements and edges are delegated to theNet, and composeEdge
   * passes states through unchanged, so all cost is added at nodes.
   */
  class NodeOp extends AbstractGraphView implements GraphHelper.GraphWithPropertyView<NetState<D>> {
    
    @Override
    public String getName() {
      return "anonymous";
    }

      @Override
    public NetState<D> composeNode(Object v, Map<Object, NetState<D>> pres) {
        // A null node is treated as a pure parallel join of its predecessors.
        if (v == null) return mparop.compose(pres.values(), v);
        if (v instanceof Action) {
          Action a = (Action)v;
          
          // actions only happen in one location, but they may involve resources in multiple locations.
          // the question we need to deal with then is which resource is used. maybe to start with
          // its easy to just insist on the resource allocation being explicit.
          
          NetState<D> par = mparop.compose(pres.values(), a);
          // An action first waits for all its predecessors (par) and then adds its own weight
          // (seq).
          NetState<D> result = mseqop.compose(par, a);
          for (Object m : a.transitions.keySet()) {
            Transition t = a.transitions.get(m);
            if (t.absoluteOrigin() instanceof LoopTransition) {
              LoopTransition blt = (LoopTransition) t.absoluteOrigin();
              SymbolicState state = result.symbolicStates.get(m);
              // TODO this should flow through to the cost model via known states beyond the loop exit
            }
          }
          return result;
        }
        else if (v instanceof State) {
            // A state first takes the alternative join of its incoming paths and then adds its own
            // weight as a place.
            NetState union = munionop.compose(pres.values(), v);
            return mseqop.compose(union, v);
        }
        else {
          throw new IllegalStateException("can't handle " + ASTHelper.abbr(v));
        }
      }

    @Override
    public boolean isEdge(Object v, GraphView.EdgeDef edef) {
      return theNet.isEdge(v,edef);
    }

    @Override
    public NetState composeEdge(Object v, NetState pre) {
      return pre;
    }

    @Override
    public Iterable<Object> elements() {
      return theNet.elements();
    }
    /**
     * Exposes the owning NPC's allocation map; scheduleChoice compares it by identity to check
     * that a decorator is driven by the same NPC.
     */
    public Object resAlloc() {
      return resAlloc;
    }
  }
  /**
   * Orders results by their property values through MapComparator, lexicographically in the given
   * name order.
   */
  public static class ResultComparator implements Comparator<Result> {
    private MapComparator mc;
    public ResultComparator(List<String> order) {
        mc = new MapComparator(order);
    }
    public int compare(Result r1, Result r2){
      return mc.compare(r1.pvals,r2.pvals);
    }
  }
  static Logger logger = Logger.getLogger(NPC.class);
  /**
   * Set by scheduledBound; its name is the key under which this calculator's bound is stored in
   * every Result's pvals.
   */
  PropertyParam pp;
  /**
   * Graph built over the net, used for topological orders and out-edge queries; copies of this NPC
   * share it.
   */
  BasicRichGraph<Object, Edge> graph;
  public SMDPNAnnot theNet;
  public SMDPNCostModel<D, N> costModel;
  /**
   * Relation from each element to the resources it may run on; the constructor gives every element
   * at least its owning machines.
   */
  Relation<Object,DFAModel> resources;
  Scheduler scheduler;
  public WeightMap<D> weights;
  /**
   * Constants used to build the concrete symbolic state at machine start states.
   */
  Map<Sym,ConstantExpression> params;
  /**
   * Inner operator instances, so they read and write this NPC's resAlloc, resParam and loopCost.
   */
  NPC<D,N>.NetParOp mparop;
  NPC<D,N>.NetUnionOp munionop;
  NPC<D,N>.NetMSeqOp mseqop;
  NPC<D,N>.NodeOp nodeOp;
  /**
   * Summary of the effect of performing a loop, used in the effects calculation.
   */
  Map<LoopEntryState,D> loopCost;
  /**
   * coerced allocation of resources for this use of the net. Actually this prop works like 
   * this prop is a map from transitions, to resource locations , and a map from actions within
   * the selected location to its effects on |SP|. in other words: this prop assigns cost-effects
   * and allocations to each of actions a in the action set |ACT| that the net is allowed to perform   
   */
  Map<Object,DFAModel> resAlloc;
  /**
   * Element, then resource, to throttle parameter. Only the first value written for a pair is kept
   * (see setParam_untraced).
   */
  Map<Object,Map<DFAModel,Object>> resParam;
  
  /**
   * Builds the graph over the net and the three join operators. Elements that have no resources
   * get their owning machines, so later code can always find a resource for a non-action element;
   * the relation passed in is filled in place.
   */
  public NPC(SMDPNAnnot net, SMDPNCostModel<D, N> costModel,Map<Sym,ConstantExpression> params,
      WeightMap weights, Scheduler s, Relation<Object,DFAModel> resources) {
    this.graph = new BasicRichGraph<Object, Edge>(net);
    this.theNet = net;
    this.costModel = costModel;
    this.weights = weights;
    this.params = params;
    this.resources = resources;    
    // With no resource relation given, a new one is created and then filled with the defaults
    // below.
    if (resources == null) {
      resources = new RelationHashMapImpl<>();
      this.resources = resources;
    }
    for (Object o : net.elements()){
      // elements without explicit resources default to their owning machines
      if (resources.related(o).isEmpty()){
        resources.relateAllCod(o, net.belongsTo().related(o));
      }
    }
    this.scheduler = s;
    this.mparop = new NetParOp();
    this.munionop = new NetUnionOp();
    this.mseqop = new NetMSeqOp();
    this.resParam = new HashMap<>();
    this.loopCost = new HashMap<>();
    this.resAlloc = new HashMap<>();
    this.nodeOp = new NodeOp();
  }
  public static class Identity<A> implements Function<A,A> {
    @Override
    public A get(A v) {
      return v;
    }      
  }
  // we need some canned cost models. In particular two:
  // wctime which is good for results that are settled before continuing and
  // bctime which we can use to predict
  public static SMDPNCostModel wctime = new CostModelImpl<Integer,Integer>(new MaxOp(),
      new AddOp(),new MaxOp(),new MultLoopOp(),new Identity());
  /**
   * Best-case time model: it matches wctime (max for parallel, add for sequence, multiply for
   * loops, identity projection) except that alternatives take the minimum. Example: alternatives
   * costing 3 and 5 followed by a step of 2 give 5 here and 7 under wctime.
   */
  public static SMDPNCostModel bctime = new CostModelImpl<Integer,Integer>(new MaxOp(),
      new AddOp(),new MinOp(),new MultLoopOp(),new Identity());
  /**
   * Folds the bounds of the given points with par. Every point must have an entry in result, or
   * the lookup fails. Example under wctime: points with bounds 4 and 9 give 9.
   */
  public static <D, N, R> D getPNBound(SMDPNAnnot pn, Iterable points, 
      SMDPNCostModel<D, N> costModel, Map<Object,NetState<Object>> result) {
    D acc = costModel.par().identity();
    for (Object fp : points){
      D fpv = (D) result.get(fp).getBound();
      acc = costModel.par().compose(acc, fpv);
    }
    return acc;
  }

  /**
   * Par-folds the bounds at the source of every loop edge of the net; assertEdge fills e with each
   * edge's ends. Each source must already have a NetState in result.
   */
  public D getPNLoopVal(Map<Object, NetState<D>> result) {
    D acc = costModel.par().identity();
    GraphView.EdgeDef e = new GraphView.EdgeDef();
    for (Object o : theNet.loopEdges().codomain()){
      theNet.assertEdge(o, e);
      Object fp = e.source;
      NetState<D> netState = result.get(fp);
      D fpv = netState.getBound();
      acc = costModel.par().compose(acc,fpv);
    }
    return acc;
  }
  public static class EnergyMap extends HashMap<DFAModel,Integer> {}
  /**
   * Energy value at one element. Equality and hash use only the energy map, so the joins' tie
   * tests for critical chains treat points with equal maps as equal even when their elements or
   * owners differ.
   */
  public static class EnergyPoint {
    public Object elem;
    public Set<DFAModel> owners;
    public EnergyMap eMap;

    public EnergyPoint(Object elem, Set<DFAModel> owners, EnergyMap energy) {
      this.elem = elem;
      this.owners = owners;
      this.eMap = energy;
    }
    @Override
    public String toString(){
      return elem + " " + owners + " " + eMap;
    }
    @Override
    public boolean equals(Object o){
      if (!(o instanceof EnergyPoint)) return false;
      return eMap.equals(((EnergyPoint)o).eMap);
    }
    @Override
    public int hashCode(){
      return eMap.hashCode();
    }
  }

  /**
   * Decorates the whole net in one pass: a topological order of the graph is computed with the
   * net's loop edges given to TopologicalOrder, and GraphHelper.decorate then applies nodeOp along
   * it, filling postTrace with each element's state. hasCycles is a one-slot array used as an out
   * parameter.
   */
  public NetState<D> wtdPathLengthBound(Map<Object,NetState<D>> postTrace){
    boolean[] hasCycles = new boolean[1];
    Iterable<Object> e = TopologicalOrder.getTopologicalOrder(this.graph, theNet.loopEdges().codomain(), true, false, hasCycles);
    NetState<D> result = GraphHelper.decorate(nodeOp,nodeOp,e ,postTrace, null);
    return result; 
   }
  @Override
  public boolean cachedValueReady(OutParam<NetState<D>> val) {
    throw new IllegalStateException("not implemented");
  }

  @Override
  public NetState<D> calcValue() {
    // Each call starts from an empty trace map, so earlier decorations are not reused.
    return wtdPathLengthBound(new HashMap<Object,NetState<D>>());
  }

  /**
   * One scheduling decision: the element to visit next, the resource it runs on, and its throttle
   * parameter. The search uses the values of throttles for actions and 100 for other elements.
   */
  public static class SchedulerChoice {
    public Object chooseNext;
    public DFAModel resource;
    public Object param;
    public String toString(){
      return chooseNext + " " + resource + " " + param;
    }
  }

  /**
   * Scheduler that takes any visitable element, any resource related to it and the first throttle
   * value (50). Its lookahead of 0 means calcLookahead passes it null and no lookahead search is
   * run.
   */
  public static class SchedulerArbitraryImpl implements Scheduler {

    private SMDPNAnnot net;

    public SchedulerArbitraryImpl(SMDPNAnnot net) {
      this.net = net;
    }

    @Override
    public SchedulerChoice allocateNext(Relation<Object,DFAModel> resources, Set allNext, Set<Result> lookahead) {
      Object chosen = CollectionsHelper.arb(allNext); 
      SchedulerChoice result = new SchedulerChoice();
      DFAModel loc = CollectionsHelper.arb(net.belongsTo().related(chosen));
      result.resource = CollectionsHelper.arb(resources.related(chosen));
      result.param = throttles[0];
      result.chooseNext = chosen;
      return result;
    }

    @Override
    public int lookahead() {
      return 0;
    }
  }
  /**
   * Scheduler that uses one step of lookahead and takes the choice of any result in the lookahead
   * set, which has already been reduced to Pareto-best points. The set must be non-empty.
   */
  public static class SchedulerSimpleGreedyImpl implements Scheduler {

    private SMDPNAnnot net;
    public SchedulerSimpleGreedyImpl(SMDPNAnnot net) {
      this.net = net;
    }
    @Override
    public int lookahead() {
      return 1;
    }

    @Override
    public SchedulerChoice allocateNext(Relation<Object,DFAModel> resources, Set allNext, Set<Result> lookahead) {
      return CollectionsHelper.arb(lookahead).schoice;
    }
  }
  /**
   * Scheduler that sorts the lookahead results lexicographically by the given property order and
   * returns the choice of the first. Example with energyTime: the lowest WCE wins, and WCT breaks
   * ties. An empty lookahead set throws.
   */
  public static class SchedulerSimpleGreedyOptImpl implements Scheduler {

    private SMDPNAnnot net;
    private List<String> order;
    private int lookahead;

    @Override
    public int lookahead(){ return lookahead; }
    public SchedulerSimpleGreedyOptImpl(SMDPNAnnot net, List<String> optimiseFor, int lookahead) {
      this.net = net;
      this.order = optimiseFor;
      this.lookahead = lookahead;
    }
    @Override
    public SchedulerChoice allocateNext(Relation<Object,DFAModel> resources, Set allNext, Set<Result> lookahead) {
      List<Result> ordered = sortResults(lookahead, order);
      for (Result r : ordered){
        if (r.schoice == null) {
          logger.debug(lookahead);
          logger.debug(ordered);
          logger.debug(r.toString(true, true));
          throw new IllegalStateException(allNext.toString());
        }
        return r.schoice;
      }
      throw new IllegalStateException(allNext.toString());
    }
  }
  /**
   * Property order with time first, the default used for sorting and printing results.
   */
  public static List<String> timeEnergy(){
    List<String> result = new ArrayList<>();
    result.add("WCT");
    result.add("WCE");
    return result;
  }
  public static List<String> energyTime(){
    List<String> result = new ArrayList<>();
    result.add("WCE");
    result.add("WCT");
    return result;
  }
  /**
   * Binds a named property to its calculator, together with the trace map and the extra-flow
   * relation handed to that calculator's GraphDecorator.
   */
  public static class PropertyParam<D> {
    public String name;
    public NPC pc;
    public PropertyParam(NPC pc, String name){
      this.pc = pc;
      this.name = name;
    }
    public Map<Object,NetState<D>> postTrace = new HashMap<>();
    public Relation extraFlow = new RelationHashMapImpl<>();
  }
  /**
   * One completed or lookahead schedule. pvals holds the integer bound for each property name,
   * lastVals the bound reached on each machine, choices the trace of conflict decisions, alloc the
   * scheduler choices made, schoice the candidate first choice for lookahead results, and ds the
   * decorators used for printing.
   */
  public static class Result {
    public Map<String, Map<DFAModel, Object>> lastVals;
    public Map<String,Integer> pvals;
    {
      pvals = new HashMap<>();
    }
    public Map<String, Map<Object,Object>> miscResults = new HashMap<>();
    public Integer number;
    public Object config;
    public SchedulerChoice schoice;
    public List choices;
    public Set ignore;
    public Map<NPC,GraphDecorator> ds;
    public Map<Object, SchedulerChoice> alloc;
    public String toString(){
      return toString(false, false);
    }
    /**
     * Config and debug details are optional prefixes and suffixes around the property values.
     */
    public String toString(boolean withConfig, boolean withDebug){
      StringBuilder result = new StringBuilder();
      if (withConfig){
        result.append(config);
        result.append(" : ");
      }
      if (withDebug && schoice != null){
        result.append("schoice " + schoice + " ");
      }
      if (withDebug){
        result.append("trace " + choices + " ");
      }
      final StringBuilder paretoResultToSB = paretoResultToSB(pvals);
      result.append(paretoResultToSB);
      if (withDebug){
        result.append(" (#" + number + ")");
      }
      return result.toString();
    }
    /**
     * Writes one dot graph per calculator, labelled with the result number and property name and
     * showing each element's bound. Every edge touching an ignored element is added to ignore
     * first; ignore is the TopOrder's own set object (see makeResultInternal), so the additions
     * land there too.
     */
    public void printToDot() {
      SMDPNAnnot net = CollectionsHelper.arb(ds.keySet()).theNet;
      for (NPC pc : ds.keySet()){
        GraphDecorator d = ds.get(pc);
        Map m = new HashMap();
        for (Object k : d.postVal.keySet()){
          NetState postVal = (NetState)d.postVal.get(k);
          Object bound = postVal.getBound();
          m.put(k, bound);
        }
        PropertyParam pp = pc.pp;
        String name = pp.name;
        String label = number + "_" + name;
        Set transIgnore = ignore;
        GraphView.EdgeDef e = new GraphView.EdgeDef();
        for (Object o : net.elements()) {
          if (net.isEdge(o, e) && (transIgnore.contains(e.target) || transIgnore.contains(e.source))) {
            transIgnore.add(o);
          }
        }
        ignore = transIgnore;
        SMDPNAnnotImpl.printSMDPNtoDot(label + "_ign", pc.theNet, 
            m, null, null, d.adj, ignore);
      }
    }
  }
  /**
   * Runs the loop-path isolation on the calculator's own net and graph.
   */
  public static Set<Object> isolateLoops(NPC pc) {
    SMDPNAnnot smdpn = pc.theNet;
    BasicRichGraph<Object, Edge> g = pc.graph;
    return isolateLoopPaths(smdpn, g);
  }
  /**
   * Collects elements to leave out because they are not on looping paths. nonLoops runs once per
   * machine, then again with the first pass's exclusions handed to the search, and finally every
   * graph edge touching an excluded element is added. The result is also written to a dot graph
   * named loops.
   */
  public static Set<Object> isolateLoopPaths(SMDPNAnnot smdpn,
      BasicRichGraph<Object, Edge> g) {
    // To get states on loop paths exclude everything on not looping paths
    // exclude non-looping paths in old model sense within each model, then doing
    // it again across models. If you get states on both paths, it gets hard.
    Relation<Action, Sym> actionIndex = index(smdpn);
    Set initialPlaces = new HashSet();
    // TODO this is not looking in sub-automata, I think
    Relation<Object, DFAModel> belongsTo = smdpn.belongsTo();
    Set excluded1 = new HashSet();
    for (DFAModel m : belongsTo.codomain()){
      initialPlaces.add(m.startState());
      excluded1.addAll(nonLoops(m, null, smdpn));
    }
    Set excluded2 = new HashSet(excluded1);
    for (DFAModel m : belongsTo.codomain()){
      initialPlaces.add(m.startState());
      excluded2.addAll(nonLoops(m, excluded1, smdpn));
    }
    Set excluded3 = new HashSet(excluded2);
    for (Object o : g.edges){
      Edge e = (Edge)o;
      if (excluded2.contains(e.sink) || excluded2.contains(e.source)){
        excluded3.add(e);
      }
    }
    SMDPNAnnotImpl.printSMDPNtoDot("loops",smdpn, null, 
        null, null, null, excluded3);
    return excluded3;
  }
  /**
   * Collects elements to leave out when isolating loop exit paths. For each machine whose start
   * state is not final, it takes the elements off the paths to its final states, the sources of
   * its loop edges, and the edges pointing into already excluded elements. Graph edges touching
   * any excluded element are then added, and the set is written to a dot graph named exits.
   */
  public static Set<Object> isolateExitPaths(SMDPNAnnot net,
      BasicRichGraph<Object, Edge> g) {
    // assume loops are exited from a single point, this could be wrong when
    // loops are structured and nested
    // we'll treat each suffix as a potential collapse point
    Relation<Action, Sym> actionIndex = index(net);
    // for every machine
    Relation<Object, DFAModel> belongsTo = net.belongsTo();
    Set excluded1 = new HashSet();
    for (DFAModel m : belongsTo.codomain()){
      // A machine whose start state is already final contributes nothing.
      if (m.finalStates().contains(m.startState())){
        continue;
      }
      Set offPathsTo = offPathsTo(m,net.loopEdges().codomain(),net,m.finalStates());
      excluded1.addAll(offPathsTo);
      // get all suffixes
      Set<Edge> es = net.loopEdges().related(m);
      Set excluded2 = new HashSet<>();
      for (Edge e : es){
        excluded1.add(e.source);
      }
      GraphView.EdgeDef e = new GraphView.EdgeDef();
      // One pass in element order: an edge is added only if its target is already excluded when
      // the edge is reached.
      for (Object o : net.elements()){
        if (net.isEdge(o, e) && excluded1.contains(e.target)) excluded1.add(o);
      }
    }
    Set excluded3 = new HashSet();
    for (Object o : g.edges){
      Edge e = (Edge)o;
      if (excluded1.contains(e.sink) || excluded1.contains(e.source)){
        excluded3.add(e);
      }
    }
    excluded3.addAll(excluded1);
    logger.debug(excluded3);
    SMDPNAnnotImpl.printSMDPNtoDot("exits", net, null, null, null, null, excluded3);
    return excluded3;
  }
  /**
   * Elements of m off every path that leads back to its start states, optionally leaving out
   * elements already excluded.
   */
  public static Set<Object> nonLoops(DFAModel m, Set<Object> excluded,
      SMDPNAnnot smdpn) {
    Set netExclude = new HashSet();
    findLoops(m, excluded, smdpn, netExclude);
    return netExclude;
  }
  private static void findLoops(DFAModel m, Set<Object> excluded,
      SMDPNAnnot smdpn, Set netExclude) {
    pathsTo(m, excluded, smdpn, m.startStates(), netExclude);
  }
  private static Set offPathsTo(DFAModel m, Set preExcluded, SMDPNAnnot smdpn,
      Set targetStates) {
    Set offPath = new HashSet();
    pathsTo(m, preExcluded, smdpn, targetStates, offPath);
    return offPath;
  }
  /**
   * Searches m backwards from the target states, so the discovered nodes are exactly those from
   * which a target can be reached within m. Undiscovered states go into notOnPath; edges between
   * two discovered nodes go into the returned set; every other edge puts into notOnPath the
   * actions sharing its symbol and the elements related to those actions by the net.
   */
  private static Set pathsTo(DFAModel m, Set preExcluded, SMDPNAnnot smdpn,
      Set targetStates, Set notOnPath) {
    Set onPath = new HashSet();
    Relation<Action, Sym> actionIndex = index(smdpn);
    TransposedGraph g = new TransposedGraph(new NFAHelper.NFAasGraph(m));
    // The depth-first search runs on the transposed automaton, starting from the target states,
    // and skips preExcluded.
    ConnectedComponents.DFSResult dfs = ConnectedComponents.DFS(g,targetStates,preExcluded,g);
    GraphView.EdgeDef e = new GraphView.EdgeDef();
    for (Object o : g.elements()){
      if (dfs.discoveredNodes.contains(o)) onPath.add(o); 
      else if (!g.isEdge(o, e)){
        notOnPath.add(o);
      }
    }
    for (Object o : g.elements()){
      if (g.isEdge(o, e)){
        if (onPath.contains(e.source) && onPath.contains(e.target)){
          onPath.add(e);
        }
        else {
          // Every non-state element the automaton graph yields is taken to be a Transition, whose
          // symbol links it to the net's actions.
          Transition t = (Transition)o;
          Set<Action> actions = actionIndex.inverseRelated(t.symbol());
          notOnPath.addAll(actions);
          for (Action a : actions){
            notOnPath.addAll(smdpn.actions().related(a));
          }
        }
      }
    }
    return onPath;
  }
  
  /** compute the bounds for a configuration of (possibly many) properties optionally
   * performing exhaustive schedule analysis
   * @param pps the properties to analyse, each with the calculator for the model
   * @param allSchedules controls whether to evaluate all schedules from scratch
   * @param config the configuration to add to the results
   * @param scheduledResults the set of pareto schedules, cleared
   * @param allSchedulesResults cleared if all schedules is set
   * @param isolateLoops cleared and filled with the elements on loop paths
   * @param isolateExits cleared and filled with the elements on exit paths
   */
  public static void scheduledBound(Set<PropertyParam> pps, 
      boolean allSchedules, Object config, Map<List, Set<Result>> scheduledResults,
      Map<List, Set<Result>> allSchedulesResults, Set isolateLoops, Set isolateExits) {
    // preCompletions lets the exhaustive pass log how many schedules it completed, and searchStart
    // resets the 50000 completion cap checked in makeResultInternal.
    int preCompletions = completions;
    searchStart = completions;
    // The caches are static and are keyed by search state and by trace, so results from an earlier
    // configuration must be cleared first.
    resultCache.clear();
    traceResultCache.clear();
    if (allSchedulesResults == null) allSchedulesResults = new HashMap<>();
    // All properties are assumed to share the net of an arbitrary one of them, so at least one
    // property is required.
    if (pps.size() == 0) throw new IllegalStateException();
    boolean[] hasCycles = new boolean[1];
    NPC pc = CollectionsHelper.arb(pps).pc;
    SMDPNAnnot n = pc.theNet;
    // work out the edges where loops end and start
    // these map between frontiers.
    Set<Edge> loopEdges = n.loopEdges().codomain();
    Set<Edge> loopExits = new HashSet<>();
    Set excluded = new HashSet();
    // for each loop edge get the other outgoing edges
    for (Edge e : loopEdges){
      Object src = e.source;
      for (Object o : pc.graph.outEdges(src)){
        loopExits.add((Edge)o);
      }
    }
    // The caller's sets are cleared and refilled with the loop-path and exit-path exclusions.
    isolateLoops.clear();
    isolateLoops.addAll(isolateLoops(pc));
    isolateExits.clear();
    isolateExits.addAll(isolateExitPaths(pc.theNet,pc.graph));
    // Loop edges are handed to TopOrder as excluded.
    excluded.addAll(loopEdges);
    scheduledBound(pps, allSchedules, config, scheduledResults,
        allSchedulesResults, preCompletions, hasCycles, pc,
        excluded);
  }
  private static void scheduledBound(Set<PropertyParam> pps, 
      boolean allSchedules, Object config,
      Map<List, Set<Result>> scheduledResults,
      Map<List, Set<Result>> allSchedulesResults, int preCompletions,
      boolean[] hasCycles, NPC pc, Set excluded) {
    // One topological cut is shared as the starting point of every property. Each property gets
    // its own GraphDecorator, and the calculator gets a back-pointer to its PropertyParam, because
    // getLastCutVals and getCurrentBound key values by pc.pp.name.
    TopologicalOrder.TopOrder t = new TopologicalOrder.TopOrder(pc.graph, hasCycles, excluded);
    // could have a lazy decorated graph, compose the view in process
    // however we'd like to be able to suspend the ongoing calculation
    // and present views of past scheduling decisions.
    Set<NPC> pcs = new HashSet<>();
    Map<NPC,GraphDecorator> ds = new HashMap<>();
    for (PropertyParam pp : pps) {
      pcs.add(pp.pc);
      pp.pc.pp = pp;
      GraphDecorator d = new GraphDecorator(pp.pc.nodeOp, pp.pc.nodeOp, pp.extraFlow, pp.postTrace);
      ds.put(pp.pc, d);
    }
    // The exhaustive pass branches on every resource and throttle, and its per-trace Pareto sets
    // are copied into allSchedulesResults.
    if (allSchedules) {
      traceResultCache.clear();
      List choices = new ArrayList();
      explore_main(pcs, t, ds,
            config, 0, null, true, choices, new HashMap()); 
      int localCompletions = completions - preCompletions;
      logger.debug("----");
      logger.debug(config);
      logger.debug("Finished (" + localCompletions + " schedules "
              + "explored. Cache hits " + cacheHits
              + " misses " + cacheMisses);
      allSchedulesResults.clear();
      allSchedulesResults.putAll(traceResultCache);
      printResults(allSchedulesResults);
    }
    // The scheduler-driven pass always runs afterwards, on fresh caches.
    resultCache.clear();
    traceResultCache.clear();
    // pare down the schedules etc.    
    explore_main(pcs,t,ds, 
          config, 0, null, false, new ArrayList(), new HashMap());
         
    if (scheduledResults != null) {
      scheduledResults.clear();
      scheduledResults.putAll(traceResultCache);
    }
    // Without the exhaustive pass, each trace of conflict choices must end with exactly one
    // result.
    if (!allSchedules){
      for(List trace : traceResultCache.keySet()){
        if (traceResultCache.get(trace).size() == 1) continue;
        throw new IllegalStateException(traceResultCache.get(trace).toString());
      }
    }
    if (scheduledResults != null) {
      logger.debug("scheduledResults");
      printResults(scheduledResults);
    }
  }
  /**
   * Logs each trace with its results and writes a dot graph for every result.
   */
  private static void printResults(Map<List, Set<Result>> results) {
    for (List l : results.keySet()){
      logger.debug(l);
      for (Result r : results.get(l)){
        logger.debug(" " + r.toString(true, true));
        r.printToDot();
      }
    }
  }
 
  static Integer smallestResult = Integer.MAX_VALUE;
  /**
   * Equality checked over o1's keys only; a key missing from o2 counts as null there. Example:
   * {WCT:5} and {WCT:5, WCE:3} are equal in this order but not the other way round.
   */
  public static boolean eq(Map<String, Integer> o1, Map<String, Integer> o2) {
    for (Object k : o1.keySet()){
      if (!Objects.equals(o1.get(k), o2.get(k))) return false;
    }
    return true;
  }
  /**
   * Componentwise ≤ over o1's keys; each key must also be present in o2, because the values are
   * unboxed.
   */
  public static boolean leq(Map<String, Integer> o1, Map<String, Integer> o2) {
    for (Object k : o1.keySet()){
      if (o1.get(k) > o2.get(k)) return false;
    }
    return true;
  }
  /**
   * Strict Pareto dominance: ≤ everywhere and < somewhere. Example: {WCT:5, WCE:3} is below
   * {WCT:5, WCE:4}, while {WCT:4, WCE:6} and {WCT:5, WCE:3} are not ordered either way.
   */
  public static boolean lt(Map<String, Integer> o1, Map<String, Integer> o2) {
    if (!leq(o1, o2)) return false;
    for (String k : o1.keySet()){
      if (o1.get(k) < o2.get(k)) return true;
    }
    return false;
  }
  /**
   * Counts completed paths across all runs; searchStart marks where the current run began.
   */
  private static int completions = 0;
  private static int searchStart = 0;
  /**
   * Throttle parameters tried for each dispatched action; the arbitrary scheduler takes the first.
   */
  static Integer[] throttles = {50,100};
  /**
   * One uncached search step: the cut is advanced past every non-action element, then a leaf
   * result is made if nothing is left to visit, and otherwise the search branches through
   * explore_conf.
   */
  private static Set<Result> explore_unca(Set<NPC> pcs, TopologicalOrder.TopOrder t, 
      Map<NPC, GraphDecorator> ds, Object config, int level, 
      LookaheadRequest req, boolean allSchedules, List choices, Map<Object, SchedulerChoice> alloc) {
    Set<Result> results = new HashSet<>();
    SMDPNAnnot n = CollectionsHelper.arb(pcs).theNet;
    Set<Object> nextActions = stepStates(pcs, t, ds, n);
    if (t.nextVisitable().isEmpty()){
      Result result = makeResult(config, pcs, t, ds, level, req, choices, alloc);
      results.add(result);
    } 
    else {
      results = explore_conf(pcs, t, ds, config, level, n, req, allSchedules, choices, alloc);
    }
    return results;
  }
  /**
   * Visits and schedules every visitable non-action element, in place on t, the decorators in ds
   * and the calculators, until an action is visitable or the order is done. The actions found are
   * returned; a visit can make new elements visitable, which is why the loop repeats.
   */
  private static Set<Object> stepStates(Set<NPC> pcs,
      TopologicalOrder.TopOrder t, Map<NPC,GraphDecorator> ds, SMDPNAnnot n) {
    Set<Object> nextActions = new HashSet<>(); // may be one or more.
    Set<Object> possibleNext = new HashSet<>(); // no or all actions
    while (!t.done() && nextActions.isEmpty()) {
      possibleNext = t.nextVisitable();
      // we would make a choice somewhere in here, by deciding to prioritise an
      // action over a state.
      // TODO sooner of later this is going to freak out becuase there are no
      // valid out edges of a place.
      for (Object o : possibleNext) {
        if (!n.isTransition(o)) {
          t.visit(o);
          for (NPC pc : pcs){
            SchedulerChoice schoice = new SchedulerChoice();
            schoice.chooseNext = o;
            // A non-action element without any resource cannot be scheduled; the constructor's
            // defaults normally give it its machines.
            if (!pc.resources.domainContains(o)) throw new IllegalStateException(o.toString());
            schoice.resource = (DFAModel) CollectionsHelper.arb(pc.resources.related(o));
            // Non-action elements are scheduled on an arbitrary related resource with throttle
            // 100.
            schoice.param = 100;
            pc.scheduleChoice(t, ds.get(pc), schoice);
          }
        } else {
          nextActions.add(o);
        }
      }
    }
    return nextActions;
  }
  /**
   * Returns two spaces per level plus two more. Example: level 2 gives six spaces.
   */
  private static String indent(int level) {
    StringBuilder indentb = new StringBuilder();
    for (int i = 0; i < level; i++) {
      indentb.append("  ");
    }
    indentb.append("  ");
    String indent = indentb.toString();
    return indent;
  }
  /**
   * Memo key for explore_main: the bounds on the last cut for each property name, the set of
   * visitable elements, and the remaining lookahead depth. Two search points with the same key
   * share one result set, so what follows is taken to depend only on these values and not on the
   * trace or allocations that led there.
   */
  public static class ExploreState {
    public Map<String, Map<Object, Object>> postVal;
    public Set<Object> nextActions;
    private int lookahead;
    public ExploreState(Map<NPC, GraphDecorator> ds,
        TopologicalOrder.TopOrder t, LookaheadRequest req){
      this.postVal = getLastCutVals(ds, t);
      nextActions = t.nextVisitable();
      if (req != null){
        lookahead = req.lookahead;
      }
      else {
        lookahead = 0;
      }
    }
    public boolean equals(Object o){
      if (o instanceof ExploreState) {
        ExploreState ods = (ExploreState)o;
        if (!postVal.equals(ods.postVal)) return false;
        if (!nextActions.equals(ods.nextActions)) return false;
        if (lookahead != ods.lookahead) return false;
        return true;
      }
      return false;
    }
    @Override
    public int hashCode() {
      // Built from the same three parts as equals, so equal keys hash alike.
      return postVal.hashCode() + nextActions.hashCode() + lookahead;
    }
    
  }
  /**
   * For each property, maps every last-cut element, including those last allocated to a resource,
   * to its current bound. Every such element must already be decorated.
   */
  private static Map<String,Map<Object, Object>> getLastCutVals(
      Map<NPC,GraphDecorator> ds, TopologicalOrder.TopOrder t) {
    Map<String, Map<Object,Object>> postVal = new HashMap<>();
    for (NPC pc : ds.keySet()){
      Set lastCut = lastCut(t, pc);
      Map<Object,Object> pv = new HashMap<>();
      GraphDecorator d = ds.get(pc);
      for (Object k : lastCut){
        NetState ns = (NetState)d.postVal.get(k);
        pv.put(k, ns.getBound());
      }
      postVal.put(pc.pp.name, pv);
    }
    return postVal;
  }
  /**
   * Bounds reached on each machine: each last-cut element gives its bound to every machine it
   * belongs to, and an element last allocated to a resource then sets that resource's entry. Where
   * several elements map to one machine, the last one iterated wins.
   */
  private static Map<String, Map<DFAModel, Object>> getLastVals(
      Map<NPC,GraphDecorator> ds, TopologicalOrder.TopOrder t) {
    Map<String, Map<DFAModel, Object>> postVal = new HashMap<>();
    for (NPC pc : ds.keySet()){
      Map<DFAModel,Object> pv = new HashMap<>();
      GraphDecorator d = ds.get(pc);
      for (Object k : t.lastCut()){
        for (DFAModel m : pc.theNet.belongsTo().related(k)){
          NetState ns = (NetState)d.postVal.get(k);
          pv.put(m, ns.getBound());
        }
      }
      Relation<DFAModel, Object> lastAllocated = pc.lastAllocated;
      for (Object k : lastAllocated.codomain()){
        DFAModel m = lastAllocated.singleInverseRelated(k);
        NetState ns = (NetState)d.postVal.get(k);
        pv.put(m, ns.getBound());
      }
      postVal.put(pc.pp.name, pv);
    }
    return postVal;
  }

  /**
   * Search results keyed by ExploreState.
   */
  private static Map<ExploreState, Set<Result>> resultCache = new HashMap<>();
  /**
   * Pareto results for each trace of conflict choices, filled by makeScheduledResult and copied
   * out by scheduledBound.
   */
  public static Map<List,Set<Result>> traceResultCache = new HashMap<>();
  public static Map<List,Set<Result>> allTraceResultCache = new HashMap<>();
  private static int cacheHits = 0;
  private static int cacheMisses = 0;
  /**
   * Built from the property names of the first search and then kept for later runs.
   */
  static ListComparator lc = null;
  /**
   * Memoising entry point of the recursive search: a hit returns the stored set, and a miss runs
   * explore_unca and stores what it returns. Hits and misses are counted for the progress log.
   */
  private static Set<Result> explore_main(Set<NPC> pcs, TopologicalOrder.TopOrder t, 
            Map<NPC, GraphDecorator> ds, Object config, int level, 
            LookaheadRequest req, boolean allSchedules, List choices, Map<Object,SchedulerChoice> alloc) {
    ExploreState dst = new ExploreState(ds, t, req);
    Set cachedResults = null;
    if (resultCache.containsKey(dst)){
      cachedResults = resultCache.get(dst);
      cacheHits++;
      return cachedResults;
    }
    cacheMisses++;
    Set<Result> results = explore_unca(pcs, t, ds, config, level, 
            req, allSchedules, choices, alloc);
    if (lc == null){
      List<String> props = new ArrayList<>();
      for (NPC p : pcs){
        props.add(p.pp.name);
      }  
      lc = new ListComparator(new ResultComparator(props));
      logger.debug("initialise results comparator " + props);
    }
    if (cachedResults != null && !resultsEqual(cachedResults, results, lc)){
      throw new IllegalStateException("Cache inconsistency: cached=" + cachedResults + "\ncalculated=" +  results);
    }
    if (cachedResults == null){
      resultCache.put(dst, results);
    }
    return results;
  }
  /**
   * Sets are equal here when they have the same size and, once both are sorted by WCT then WCE,
   * compare as 0 under the given list comparator. Two empty sets are equal.
   */
  public static boolean resultsEqual(Set<Result> s0, Set<Result> s1, ListComparator c) {
    if (s0.size() != s1.size()) return false;
    if (s0.size() == 0) return true;
    List<Result> l0 = sortResults(s0);
    List<Result> l1 = sortResults(s1);
    if (c.compare(l0, l1) == 0){
      return true;
    }
    return false;
  }
  /**
   * Lookahead budget: the remaining depth and the choices made since lookahead began. The first
   * entry of history is the candidate reported back to the scheduler.
   */
  public static class LookaheadRequest {
    int lookahead = 1;
    List<SchedulerChoice> history = new ArrayList<>();
    /**
     * Each step returns a new request with depth one lower and the new choices appended. Example:
     * depth 1 after one choice becomes 0, which makes the caller produce a leaf result.
     */
    public LookaheadRequest next(Set<SchedulerChoice> next) {
      LookaheadRequest result = new LookaheadRequest();
      if (lookahead < 0) throw new IllegalStateException();
      result.lookahead = lookahead -1;
      result.history = new ArrayList<>();
      result.history.addAll(history);
      result.history.addAll(next);
      return result;
    }
    @Override
    public String toString(){
      return "lookahead " + Integer.toString(lookahead) + " history " + history;
    }
  }
  /**
   * Continues once no conflict is left to branch on. The exhaustive mode enumerates schedules;
   * otherwise the scheduler of an arbitrary calculator picks one choice, using lookahead results
   * if it asks for them, and the choice is applied to a cloned cut and to copies of the
   * calculators before the search recurses without branching.
   */
  private static Set<Result> explore_conc(Set<NPC> pcs, TopologicalOrder.TopOrder t, 
      Map<NPC, GraphDecorator> ds, Object config, int level, SMDPNAnnot net,
      LookaheadRequest req, boolean allSchedules, List choices, Map<Object,SchedulerChoice> alloc) {
    indent(level);
    // before we do this, we need to know if there is more than one of the
    // selected action running from the previous cut. if so, we'll branch on the
    // next action/step state before continuing.

    // the action may be duplicated in the net, and some net states of each
    // action are active, i.e., previous states are on the previous cut.
    // we want the max time conflict?
    Set<Result> results = new HashSet<>();
    if (allSchedules){
      results = explore_allS(config, level + 1, net, req, t, pcs, ds, choices, alloc);
    }
    else{
      NPC arbPC = CollectionsHelper.arb(pcs);
      Set<Result> lookahead = calcLookahead(pcs, t, ds,
              config, choices, level+1, alloc);
      Set<Object> possibleNext = t.nextVisitable();
      // The scheduler receives the arbitrary calculator's resource relation, every visitable
      // element and the lookahead results (null when its depth is 0).
      SchedulerChoice sc = arbPC.scheduler.allocateNext(arbPC.resources, possibleNext, lookahead);
      Set<NPC> newPCs = new HashSet<>();
      Map<NPC,GraphDecorator> newDs = new HashMap<>();
      TopologicalOrder.TopOrder t2 = t.clone();
      t2.visit(sc.chooseNext);
      Map<Object, SchedulerChoice> newAlloc = mapCopy(alloc);
      newAlloc.put(sc.chooseNext, sc);
      scheduleChoice(pcs, ds, sc, t2, newPCs, newDs);
      results = explore_main(newPCs, t2, newDs, config, level + 1, req, false, 
                  choices, newAlloc);
    }
    return results;
  }
  private static Set<Result> explore_allS(Object config, int level, SMDPNAnnot net,
      LookaheadRequest req, TopologicalOrder.TopOrder t, Set pcs, Map ds,
      List choices, Map<Object,SchedulerChoice> alloc) {
    return explore_aSop(config, level, net, req, t, pcs, ds, choices, alloc);
  }
  /**
   * One choice per branch: for each conflict group's representative, each of its resources and
   * each throttle, one copy is advanced, and the search either makes a lookahead leaf or recurses
   * and merges the Pareto-best results.
   */
  private static Set<Result> explore_aSor(Object config, int level, SMDPNAnnot net,
      LookaheadRequest req, TopologicalOrder.TopOrder t, Set pcs, Map ds,
      List choices, Map<Object,SchedulerChoice> alloc) {
    // Just don't allow the optimisation of this for now.
    NPC pc = (NPC) CollectionsHelper.arb(pcs);
    Relation<Object,Object> maxConflicts = getParConflicts(net, t.nextVisitable(), null);
    Set<Result> results = new HashSet<>();
    for (Object act : maxConflicts.domain()){
      CollectionsHelper.sole(maxConflicts.related(act));
      for (Object r : pc.resources.related(act)){
        DFAModel res = (DFAModel)r;
        for (Integer param : throttles){
          SchedulerChoice schoice = new SchedulerChoice();
          schoice.chooseNext = act;
          schoice.resource = res;
          schoice.param = param;
          TopologicalOrder.TopOrder t2 = t.clone();
          Set<NPC> newPCs = new HashSet<>();
          Map<NPC,GraphDecorator> newDs = new HashMap<>();
          t2.visit(act);
          Map<Object, SchedulerChoice> newAlloc = mapCopy(alloc);
          newAlloc.put(schoice.chooseNext, schoice);
          scheduleChoice(pcs,ds,schoice,t2,newPCs,newDs);
          LookaheadRequest rn = null;
          Set<SchedulerChoice> scs = new HashSet<>();
          scs.add(schoice);
          if (req != null){
            rn = req.next(scs);
          }
          // A used-up lookahead budget ends the branch here with a candidate result instead of
          // searching further.
          if (rn != null && rn.lookahead == 0){
            // this will not explore all schedules, because 
            // the choices below may be transposed to choices above and weight
            // things lower in the search
            Result cb = makeResult(config, newPCs, t2, newDs, level, rn, choices, newAlloc);
            paretoPointUpdateBest(results, cb);
          }
          else {
            Set<Result> nextResults = explore_main(newPCs, t2, newDs, 
                      config, level + 1, rn, true, choices, newAlloc);
            paretoMerge(results, nextResults, false);
          }
        }
      }
    }
    return results;
  }
  static int countaso2 = 0;
  /**
   * Enumerates simultaneous dispatches: every visitable group representative gets a resource (kept
   * if already allocated, otherwise each related resource). For each such schedule, one choice per
   * resource is dispatched first, and every throttle combination of those is explored. Example: A
   * on {R1} and B on {R1, R2} give two schedules; the first dispatches A or B, each with two
   * throttles (4 sets), and the second dispatches both with 2×2 throttles, so 8 branches in all.
   */
  private static Set<Result> explore_aSop(Object config, int level, SMDPNAnnot net,
      LookaheadRequest req, TopologicalOrder.TopOrder t, Set pcs, Map ds,
      List choices, Map<Object,SchedulerChoice> alloc) {
    // Just don't allow the optimisation of this for now.
    NPC pc = (NPC) CollectionsHelper.arb(pcs);
    Relation<Object,Object> maxConflicts = getParConflicts(net, t.nextVisitable(), null);
    Set<Result> results = new HashSet<>();
    Set actions = new HashSet(maxConflicts.domain());
    Set nexts = new HashSet();
    // schedules are tried in the order made, and resources by name, so that among equal results the
    // same one is kept on every run
    Set<Relation<SchedulerChoice,DFAModel>> schedules = new LinkedHashSet<>();
    List acts = new ArrayList(actions);
    explore_aSg2(level, alloc, pc, acts, 0, new RelationHashMapImpl<>(), schedules);
    for (Relation<SchedulerChoice,DFAModel> schedule : schedules){
      // The whole schedule goes into the allocation, so actions planned here but not dispatched
      // yet keep their resource at deeper levels, where explore_aSg2 reads it back.
      Map<Object, SchedulerChoice> newAlloc = mapCopy(alloc);
      for (SchedulerChoice sc : schedule.domain()){
        newAlloc.put(sc.chooseNext, sc);
      }
      List<DFAModel> sco = new ArrayList<>(schedule.codomain());
      Set<Set<SchedulerChoice>> allFirstAllocs = explore_firs(pc, schedule, sco, 0, new HashSet<SchedulerChoice>(), new HashSet<Set<SchedulerChoice>>()); 
      for (Set<SchedulerChoice> firstAlloc : allFirstAllocs){
        List fal = new ArrayList(firstAlloc);
        Set<Set<SchedulerChoice>> famt = explore_famt(fal, 0, new HashSet<SchedulerChoice>(), new HashSet<Set<SchedulerChoice>>());
        for (Set<SchedulerChoice> ssc : famt){
          explore_aSdo(config, level + 1, req, t, pcs, ds, choices, newAlloc, results, ssc);
        }
      }
    }
    return results;
  }
  /**
   * Cartesian product of throttles over the given choices, each copied with its new parameter.
   * Example: 2 choices and 2 throttles give 4 sets; an empty list gives one empty set.
   */
  private static Set<Set<SchedulerChoice>> explore_famt(List<SchedulerChoice> scs, int nxtSc,
      Set<SchedulerChoice> nscs, Set<Set<SchedulerChoice>> results) {
    if (nxtSc < scs.size()){
      SchedulerChoice sc = scs.get(nxtSc);
      for (Integer thr : throttles) {
        SchedulerChoice nsc = new SchedulerChoice();
        nsc.chooseNext = sc.chooseNext;
        nsc.resource = sc.resource;
        nsc.param = thr;
        Set<SchedulerChoice> nxtnscs = new HashSet<>(nscs);
        nxtnscs.add(nsc);
        // explore this branch
        explore_famt(scs, nxtSc + 1, nxtnscs, results);
      }
      return results;
    }
    else {
      results.add(nscs);
      return results;
    }
  }
  /**
   * Picks one choice per resource, across all resources of the schedule. Example: R1 holding {A,
   * B} and R2 holding {C} give {A, C} and {B, C}; no resources gives one empty set.
   */
  private static Set<Set<SchedulerChoice>> explore_firs(NPC pc, Relation<SchedulerChoice,DFAModel> schedule, List<DFAModel> resources, int nxtRes,
      Set<SchedulerChoice> thisFirst, Set<Set<SchedulerChoice>> results) {
    if (nxtRes < resources.size()){
      DFAModel res = resources.get(nxtRes);
      for (SchedulerChoice sc : schedule.inverseRelated(res)){
        Set extFirst = new HashSet(thisFirst);
        extFirst.add(sc);
        explore_firs(pc, schedule, resources, nxtRes + 1, extFirst, results);
      }
      return results;
    }
    else {
      results.add(thisFirst);
      return results;
    }
  }
  /**
   * Recursively gives each action a resource, in list order. An already allocated action keeps its
   * resource, and each complete assignment is added to schedules.
   */
  private static void explore_aSg2(int level, Map<Object,SchedulerChoice> alloc, NPC pc, List toDispatch, int toDisp,
      Relation<SchedulerChoice,DFAModel> schedule, Set<Relation<SchedulerChoice,DFAModel>> schedules) {
    if (toDisp < toDispatch.size()){
      Object act = toDispatch.get(toDisp);
      if (!alloc.containsKey(act)){
        List<DFAModel> resources = new ArrayList<>(pc.resources.related(act));
        resources.sort(Comparator.comparing(r -> String.valueOf(r.name())));
        for (DFAModel r : resources) {
          Map<Object, SchedulerChoice> newAlloc = mapCopy(alloc);
          explore_aSg3(level, alloc, pc, toDispatch, toDisp, schedule, schedules, act, r);
        }
      }
      else {
        DFAModel r = alloc.get(act).resource;
        explore_aSg3(level, alloc, pc, toDispatch, toDisp, schedule, schedules, act, r);
      }
    }
    else {
      schedules.add(schedule);
    }
  }
  /**
   * The schedule is cloned before the choice is added, so sibling branches do not see each other's
   * additions. The choice carries no throttle yet; explore_famt adds one later.
   */
  private static void explore_aSg3(int level, Map<Object, SchedulerChoice> alloc, NPC pc,
      List toDispatch, int toDisp, Relation<SchedulerChoice, DFAModel> schedule,
      Set<Relation<SchedulerChoice, DFAModel>> schedules, Object act, DFAModel r) {
    Relation<SchedulerChoice,DFAModel> updatedSchedule = schedule.clone();
          SchedulerChoice schoice = new SchedulerChoice();
          schoice.chooseNext = act;
          schoice.resource = r;
          updatedSchedule.relate(schoice, r);
          explore_aSg2(level + 3, alloc, pc, toDispatch, toDisp + 1, updatedSchedule, schedules);
  }
  private static <B> Set<B> remove(Set orig, Object act) {
    Set<B> result = new HashSet<>(orig);
    result.remove(act);
    return result;
  }
  /**
   * Applies a set of simultaneous choices to fresh copies of every calculator and decorator,
   * visiting each chosen element and scheduling it in every copy. It then either records a
   * lookahead leaf or recurses and merges the Pareto-best results into results.
   */
  private static void explore_aSdo(Object config, int level,
      LookaheadRequest req, TopologicalOrder.TopOrder t, Set pcs, Map ds,
      List choices, Map<Object, SchedulerChoice> alloc, Set<Result> results, Set<SchedulerChoice> next) {
    Map<Object, SchedulerChoice> newAlloc = mapCopy(alloc);
    Set<NPC> newPCs = new HashSet<>();
    Map<NPC,GraphDecorator> newDs = new HashMap<>();
    TopologicalOrder.TopOrder t2 = t.clone();
    for (NPC pc : (Set<NPC>)pcs){
      NPC rc = new NPC(pc);
      newPCs.add(rc);
      // we mustn't clobber the properties already defined in this graph
      GraphDecorator d = (GraphDecorator)ds.get(pc);
      GraphDecorator<Object,NetState> d2 = d.clone();
      newDs.put(rc, d2);
      // The cloned decorator must be driven by the copy's own NodeOp, because scheduleChoice
      // checks that the decorator's prop shares this calculator's resAlloc.
      d2.prop = rc.nodeOp;
    }
    for (SchedulerChoice sc : next){
      t2.visit(sc.chooseNext);
      for (NPC pc : newPCs){
        pc.scheduleChoice(t2, newDs.get(pc), sc);
      }
      newAlloc.put(sc.chooseNext, sc);
    }
    // The whole set advances the lookahead by one step; it is appended in set order, so any of its
    // choices can become the first history entry.
    if (req != null) req = req.next(next);
    LookaheadRequest rn = req;
    if (rn != null && rn.lookahead == 0){
      // this will not explore all schedules, because 
      // the choices below may be transposed to choices above and weight
      // things lower in the search
      Result cb = makeResult(config, newPCs, t2, newDs, level, rn, choices, alloc);
      paretoPointUpdateBest(results, cb);
    }
    else {
      Set<Result> nextResults = explore_main(newPCs, t2, newDs, 
                  config, level + 1, rn, true, choices, newAlloc);
      paretoMerge(results, nextResults, false);
    }
  }
  /**
   * Branches on conflicts among visitable elements, meaning elements that share a machine or a
   * last allocation (see getParConflicts). When one group has several members, each member is
   * tried in turn, with the others of the group skipped on a cloned cut and the member added to
   * the trace. The branches are merged by keeping the worst points. With no such group left, the
   * search goes on in explore_conc.
   */
  private static Set<Result> explore_conf(Set<NPC> pcs, TopologicalOrder.TopOrder t, 
          Map<NPC, GraphDecorator> ds, Object config, int level, 
          SMDPNAnnot net, LookaheadRequest req, boolean allSchedules, 
          List choices, Map<Object,SchedulerChoice> alloc) {
    String indent = indent(level);
    // before we do this, we need to know if there is more than one of the
    // selected action running from the previous cut. if so, we'll branch on the
    // next action/step state before continuing.

    // the action may be duplicated in the net, and some net states of each
    // action are active, i.e., previous states are on the previous cut.
    // we want the max time conflict?
    Set<Result> results = new HashSet<>();
    Relation<Object,Object> maxConflicts = getParConflicts(net, t.nextVisitable(), null);
    Object conflict = null;
    for (Object act : maxConflicts.domain()){
      Set<Object> conflictingActions = maxConflicts.related(act);
      // If several groups conflict, the one found last is branched on here, and the others are met
      // again in the recursive calls.
      if (conflictingActions.size() > 1){
        conflict = act;
      }
    }
    if (conflict != null){
      for (Object actChosen : maxConflicts.related(conflict)) {
        // we diverge
        // then we come back to this point and allocate a resource
        TopologicalOrder.TopOrder t2 = t.clone();
        Set newPCs = new HashSet<>();
        Map newDs = new HashMap<>();
        for (NPC pc : pcs){
          NPC rc = new NPC(pc);
          newPCs.add(rc);
          GraphDecorator d = ds.get(pc);
          GraphDecorator<Object,NetState> d2 = d.clone();
          newDs.put(rc, d2);
          d2.prop = rc.nodeOp;
        }
        
        ArrayList newChoices = new ArrayList(choices);
        newChoices.add(actChosen);
        // we may skip concurrent actions here, since we know they can be done at
        // any time
        for (Object act3 : maxConflicts.related(conflict)){
          if (!act3.equals(actChosen)){
            t2.skip(act3);
          }
        }
        // Conflict branches recurse directly, not through explore_main, so this level itself is
        // not memoised.
        Set localResults = explore_conf(newPCs, t2, newDs, config, level+1, net, req, allSchedules, newChoices, alloc);
        // the set of results is pareto maximal
        paretoMerge(results, localResults, true);
      }
    }
    else{
      results = explore_conc(pcs, t, ds, config, level+1, net, req, allSchedules, choices, alloc);
    }
    return results;
  }
  /**
   * Applies one choice to fresh copies of every calculator and its decorator, leaving the
   * originals untouched for sibling branches.
   */
  private static void scheduleChoice(Set<NPC> pcs,
      Map<NPC, GraphDecorator> ds, SchedulerChoice schoice, TopologicalOrder.TopOrder t,
      Set<NPC> newPCs, Map<NPC, GraphDecorator> newDs) {
    for (NPC pc : pcs){
      NPC rc = new NPC(pc);
      newPCs.add(rc);
      GraphDecorator d = ds.get(pc);
      GraphDecorator<Object,NetState> d2 = d.clone();
      newDs.put(rc, d2);
      d2.prop = rc.nodeOp;
      rc.scheduleChoice(t, d2, schoice);
    }
  }
  /**
   * Turns the current cut into a Result: it counts the completion, logs progress every 500, stops
   * the run with an exception past 50000 completions since searchStart, and fills in the bounds
   * for each property through getCurrentBound.
   */
  private static Result makeResultInternal(Object config, Set<NPC> pcs,
      Map<NPC, GraphDecorator> ds, int level, TopologicalOrder.TopOrder t, List choices,
      Map<Object, SchedulerChoice> alloc) {
    // TODO need to take some things from each machine
    String indent = indent(level);
    if (ds == null) throw new IllegalStateException();
    // Every completed path is counted, and going past 50000 in one search throws to stop it.
    completions++;
    if (completions % 500 == 0) {
      logger.debug("Completion " + completions + " (cache hits " + cacheHits + " misses " + cacheMisses + ")");
    }
    if (completions - searchStart > 50000)
      throw new IllegalStateException();
    Result result = new Result();
    SMDPNAnnot net = CollectionsHelper.arb(pcs).theNet; 
    // The ignore set is stored by reference, so later additions in printToDot go into the
    // TopOrder's set.
    result.ignore = t.ignore;
    result.config = config;
    result.number = completions;
    result.ds = ds;
    result.choices = choices;
    result.alloc = alloc;
    result.lastVals = getLastVals(ds, t);
    Map<String, Integer> pvs = new HashMap<>();
    result.pvals = pvs;
    getCurrentBound(pcs, ds, t, indent, pvs, net);
    return result;
  }
  /**
   * Reduces each property's last cut to one integer. Elements sharing a machine are combined with
   * seq, since they run one after another; the groups are combined with par; and x projects the
   * total. Example under wctime: a=3 and b=4 on M1 and c=5 on M2 give max(3+4, 5) = 7.
   */
  private static void getCurrentBound(Set<NPC> pcs,
      Map<NPC, GraphDecorator> ds, TopologicalOrder.TopOrder t, String indent,
      Map<String, Integer> pvs, SMDPNAnnot net) {
    for (NPC pc : pcs){
      Set lastCut = lastCut(t, pc);
      Relation<Object, Object> cutConflicts = getParConflicts(net, lastCut, pc.lastAllocated);
      GraphDecorator d = ds.get(pc);
      Map<Object,NetState> pv = d.postVal;
      PropertyParam pp = pc.pp;
      Object parAcc = pc.costModel.par().identity();
      for (Object parRep : cutConflicts.domain()){
        Object seqAcc = pc.costModel.seq().identity();
        if (seqAcc == null) throw new IllegalStateException();
        Set<Object> conflicting = cutConflicts.related(parRep);
        for (Object o : conflicting){
          NetState pvv = pv.get(o);
          if (pvv != null){    
            Object v = pvv.getBound();
            Object seqAcc2 = pc.costModel.seq().compose(seqAcc, v);
            if (seqAcc2 == null) throw new IllegalStateException();
            seqAcc = seqAcc2;
          }
          else {
            // An element on the cut that has not been decorated cannot be costed, so it is logged
            // and the search stops.
            logger.debug(indent + o);
            throw new IllegalStateException();
          }
        }
        Object parAcc2 = pc.costModel.par().compose(parAcc, seqAcc);
        parAcc = parAcc2;
      }
      Integer partialBound = (Integer) pc.costModel.x().get(parAcc);
      pvs.put(pc.pp.name, partialBound);
    }
  }

  /**
   * The last cut of the order together with every element last allocated to a resource; the
   * elements are added into the set that t.lastCut() returns.
   */
  private static Set lastCut(TopologicalOrder.TopOrder t, NPC pc) {
    Set lastCut = t.lastCut();
    Set lastAlloc = pc.lastAllocated.codomain();
    lastCut.addAll(lastAlloc);
    return lastCut;
  }

  /**
   * A lookahead request makes a candidate result; otherwise the result is a completed schedule
   * that is also recorded under its trace.
   */
  private static Result makeResult(Object config, Set<NPC> pcs,
      TopologicalOrder.TopOrder t, Map<NPC, GraphDecorator> ds, int level,
      LookaheadRequest req, List choices, Map<Object, SchedulerChoice> alloc) {
    if (req != null){
      return makeLookaheadResult(config, pcs, t, ds, level,
              req, choices);
    }
    else {
      Result result = makeScheduledResult(config, pcs, t, ds, level, choices, alloc);
      boolean newWorst = false;
      return result; 
    }
  }
  /**
   * Lookahead results carry no allocation, and their schoice is the first choice made since
   * lookahead began; an empty history fails on get(0).
   */
  private static Result makeLookaheadResult(Object config, Set<NPC> pcs,
      TopologicalOrder.TopOrder t, Map<NPC, GraphDecorator> ds, int level,
      LookaheadRequest req, List choices) {
    if (req.history == null) throw new IllegalStateException();
    Result r = makeResultInternal(config, pcs, ds, level, t, choices, null);
    SchedulerChoice schoice = req.history.get(0);
    if(schoice == null) {
      throw new IllegalStateException();
    }
    r.schoice = schoice;
    return r;
  }
  /**
   * Each trace keeps only the Pareto-best results among those completed under it.
   */
  private static Result makeScheduledResult(Object config, Set<NPC> pcs,
      TopologicalOrder.TopOrder t, Map<NPC, GraphDecorator> ds, int level,
      List choices, Map<Object, SchedulerChoice> alloc) {
    Result newResult = makeResultInternal(config, pcs, ds, level, t, choices, alloc);
    if (!traceResultCache.containsKey(choices)){
      traceResultCache.put(choices, new HashSet<>());
    } 
    Set s = traceResultCache.get(choices);
    paretoPointUpdateBest(s, newResult);
    return newResult;
  }
  /**
   * Groups the given elements by shared machine, or by shared resource when a last allocation is
   * given. An arbitrary remaining element becomes a group's representative, and every input
   * element on one of its machines joins it and is taken out of the remaining pool. Example: a and
   * b on M1 and c on M2 give a→{a, b} and c→{c}, or b in place of a as representative. Because
   * candidates come from the full input set, an element already grouped can join a later group
   * too.
   */
  private static Relation<Object,Object> getParConflicts(SMDPNAnnot net, Set cutElementsIn, Relation<DFAModel,Object> lastAlloc){
    Set cutElements = new HashSet();
    cutElements.addAll(cutElementsIn);
    Relation<Object,Object> maxConflicts = new RelationHashMapImpl<>();
    // loop through the cut elements a pair at a time
    while (!cutElements.isEmpty()){
      Object e1 = CollectionsHelper.arb(cutElements);
      maxConflicts.relate(e1, e1);
      cutElements.remove(e1);
      // this is either this pair, or this one combined
      Set<DFAModel> actLocs = net.belongsTo().related(e1);
      if (lastAlloc != null) actLocs.addAll(lastAlloc.inverseRelated(e1));
      for (Object e2 : new HashSet<>(cutElementsIn)){
        for (DFAModel loc : actLocs){
          if (net.belongsTo().related(e2, loc) || ((lastAlloc != null) && lastAlloc.related(loc,e2))){
            cutElements.remove(e2);
            maxConflicts.relate(e1, e2);
          }          
        }
      }
    }
    return maxConflicts;
  }

  /**
   * Merges brs into ars one result at a time, keeping either the Pareto-best (lowest) or the
   * Pareto-worst (highest) points.
   */
  public static void paretoMerge(Set<Result> ars, Set<Result> brs, boolean getWorst) {
    // manage pareto results. the pareto algorithm is irredundant (one result per config) and pareto (no one config beats all others)
    // getWorst performs a pareto check branching on all schedules. It then returns
    // the worst results for each parameter. the motivation for this extension is
    // that it forms a set of parameters for which we are guaranteed to meet
    // each qos loop requirement
    for (Result br : brs){
      if (getWorst){
        paretoPointUpdateWorst(ars, br);
      }
      else {
       paretoPointUpdateBest(ars, br); 
      }
    }
  }

  /**
   * Keeps the non-dominated low points. The new result is dropped if an existing one is ≤ in every
   * property, ties included. Otherwise existing results it strictly dominates are removed and it
   * is added. Example: with {WCT:5, WCE:9} kept, {WCT:6, WCE:4} is added beside it, while a second
   * {WCT:5, WCE:9} is dropped.
   */
  private static void paretoPointUpdateBest(Set<Result> results,
      Result newResult) {
    boolean ex_eq_or_better = false;
    Set toRemove = new HashSet();
    for (Result oldResult : results) {
      if (NPC.leq(oldResult.pvals, newResult.pvals)) {
        ex_eq_or_better = true;
        break;
      }
      else if (NPC.lt(newResult.pvals, oldResult.pvals)) {
        toRemove.add(oldResult);
      }
    }
    for (Object r : toRemove) {
      results.remove(r);
    }
    if (!ex_eq_or_better) {
      results.add(newResult);
    }
  }
  /**
   * Mirror of paretoPointUpdateBest that keeps the highest non-dominated points. Used when
   * branching on conflicts, so the points kept bound every possible ordering from above.
   */
  private static void paretoPointUpdateWorst(Set<Result> results,
      Result newResult) {
    boolean ex_eq_or_better = false;
    Set toRemove = new HashSet();
    for (Result oldResult : results) {
      if (NPC.leq(newResult.pvals, oldResult.pvals)) {
        ex_eq_or_better = true;
        break;
      }
      else if (NPC.lt(oldResult.pvals, newResult.pvals)) {
        toRemove.add(oldResult);
      }
    }
    for (Object r : toRemove) {
      results.remove(r);
    }
    if (!ex_eq_or_better) {
      results.add(newResult);
    }

  }
  public static StringBuilder resultsToString(Set<Result> resultsUnsorted, boolean withContext, boolean withDebug) {
    List<Result> results = NPC.sortResults(resultsUnsorted);
    StringBuilder resultsOrderedToString = paretoResultsOrderedToString(results, withContext, withDebug);
    return resultsOrderedToString;
  }
  /**
   * Prints the map sorted by trace, each trace compared as a list of action symbols, with its
   * results on the same line.
   */
  public static StringBuilder resultsToString(Map<List,Set<Result>> results){
    StringBuilder result = new StringBuilder();
    result.append("[");
    boolean first = true;
    List<List> keys = new ArrayList<>();
    keys.addAll(results.keySet());
    ActionComparator actionComp = new ActionComparator();
    ListComparator actionListComp = new ListComparator(actionComp);
    logger .debug(keys);
    Collections.sort(keys, actionListComp);
    logger.debug(keys);
    for (List trace : keys){
      if (first) first = false;
      else result.append(", ");
      result.append(trace);
      result.append("=");
      result.append(resultsToString(results.get(trace),false, false));
    }
    result.append("]");
    return result;
  }

  /**
   * Results are joined by new lines when the context is shown, and by semicolons otherwise.
   */
  private static StringBuilder paretoResultsOrderedToString(List<Result> results, boolean withContext, boolean withDebug) {
    StringBuilder out = new StringBuilder();
    boolean first = true;
    for (Result r : results) {
      if (first) {
        first = false;
      } else {
        out.append(withContext ? "\n" : "; ");
      }
      out.append(r.toString(withContext, withDebug));
    }
    return out;
  }


  /**
   * Renders name and value pairs separated by spaces.
   */
  private static  StringBuilder paretoResultToSB(Map<String, Integer> results) {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    // properties print in the default order (WCT, WCE), not in HashMap order
    List<String> keys = new ArrayList<>(results.keySet());
    // Names missing from timeEnergy get index -1 and so print before WCT.
    keys.sort(Comparator.comparing(timeEnergy()::indexOf));
    for (String t : keys) {
      if (first)
        first = false;
      else {
      	result.append(" ");
      	}
      result.append(t + " " + results.get(t));
    }
    return result;
  }
  /**
   * Runs an exhaustive search limited to the scheduler's lookahead depth, on a clone of the cut,
   * and returns its candidate results. A depth of 0 returns null and runs no search.
   */
  private static Set<Result> calcLookahead(Set<NPC> pcs, 
            TopologicalOrder.TopOrder t, Map<NPC, GraphDecorator> ds, 
            Object config, List choices, int level, Map<Object,SchedulerChoice> alloc) {
    int lookahead = CollectionsHelper.arb(pcs).scheduler.lookahead();
    if (lookahead > 0){
      LookaheadRequest req = new LookaheadRequest();
      req.lookahead = lookahead;
      return explore_main(pcs, t.clone(), ds, 
                config, level, req, true, choices, alloc);
    }
    return null;
  }

  /**
   * Records one scheduling choice in this calculator and decorates the affected elements,
   * returning the last bound computed. The element is allocated to the resource with its throttle;
   * then it is decorated, together with the targets of its valid out-edges; then the resource's
   * last allocation is cleared. A resource that is not one of the net's machines is treated as
   * virtual and is serialised through a fresh state after each action.
   */
  private D scheduleChoice(TopologicalOrder.TopOrder t,
      GraphDecorator<Object, NetState<D>> d, SchedulerChoice schoice) {
    // The decorator must run this calculator's NodeOp, or the decorations would read another
    // branch's allocations.
    if (((NodeOp)d.prop).resAlloc() != resAlloc) throw new IllegalStateException();
    D result = null;
    DFAModel res = schoice.resource;
    Set prevs = lastAllocated.related(res);
    // A resource is implicit (virtual) when it is not a machine of the net.
    boolean resImplicit = !theNet.belongsTo().codomainContains(res);
    State nextState = new FSAState(); 
    Object next = schoice.chooseNext;
    // Only actions may run on a virtual resource, since the trailing state added below follows an
    // action.
    if (resImplicit && !theNet.isTransition(next)) throw new IllegalStateException("only actions should be allocated to virtual resource " + schoice + " " + next + " " + res.name());
    resAlloc.put(next, res);
    setParam(res, next, schoice.param);
    // Example: A then B on one virtual resource R. After A, R's last allocation is the state after
    // A, so scheduling B adds an edge from that state to B, and B's bound starts from A's finish.
    if (resImplicit){
      // don't allow, for example, two pn-actions to be scheduled at the same time,
      // if they're implicitly scheduled by their locations and delay fractions 
      // eg two jobshop actions to occupy a machine when the allocation is implicit
      // and both are on the same machine.
      for (Object prev : prevs) {
        d.addAdj(prev,next);
      }
    }
    result = d.decorate(next).getBound(); // TODO we eventually need to account for the range of times taken by this scheduled action
    // now account for the root actions to be started as a result of choosing
    // this action
    if (!t.validOutEdges(next).isEmpty())
      // TODO need to promote constraints against finishers of next down 
      // to this machine.
      result = d.decorateAll(t.validOutEdges(next)).getBound();
    // remove allocations from the codomain and clean up the domain too.
    Set cods = lastAllocated.related(res);
    // The resource's previous tail is dropped from both sides of the relation before any new tail
    // is recorded.
    for (Object e : cods){
      lastAllocated.removeCodomainElem(e);
    }
    lastAllocated.removeDomainElem(res);      
    if (resImplicit){
      Object next2 = schoice.chooseNext;
      // The trailing state is allocated to the same resource, so NetMSeqOp prices it there, and it
      // becomes the resource's new tail for the next choice.
      d.addAdj(next2,nextState);
      resAlloc.put(nextState, res);
      result = d.decorate(nextState).getBound(); 
      lastAllocated.relate(res, nextState);
    }
    return result;
  }
  /**
   * Actions whose symbol equals the parsed symbol for name.
   */
  public static Set<Action> actions(
      Relation<Action, Sym> index, String name) {
    Sym s = RADLParserWrapper.sym(name);
    Set<Action> actions = index.inverseRelated(s);
    return actions;
  }

  /**
   * Relates every transition element of the net, cast to Action, to its symbol.
   */
  public static Relation<Action, Sym> index(SMDPNAnnot n) {
    Relation<Action,Sym> result = new RelationHashMapImpl<>();
    for (Object e : n.elements()){
      if (!n.isTransition(e)) continue;
      Action a = (Action)e;
      result.relate(a, a.sym);
    }
    return result;
  }

  /**
   * Sorts ascending, lexicographically by the given property names. Every result compared must
   * hold each name in its pvals unless the two maps are equal.
   */
  public static List<Result> sortResults(
      Collection<Result> results, List orderL) {
    List<Result> a = new ArrayList<>();
    a.addAll(results);
    Collections.sort(a,new ResultComparator(new ArrayList(orderL)));
    return a;
  }

  /**
   * Same sort with the default order WCT then WCE.
   */
  public static List<Result> sortResults(
      Collection<Result> results) {
    List<Result> a = new ArrayList<>();
    a.addAll(results);
    List orderL = new ArrayList();
    orderL.add("WCT");
    orderL.add("WCE");
    Collections.sort(a,new ResultComparator(new ArrayList(orderL)));
    return a;
  }  
  public Object setParam(DFAModel m, Object s, Object v){
    Object result = setParam_untraced(m, s, v);
    return result;
  }
  /**
   * The first value written for an element and resource is kept, and the stored value is returned.
   * Example: setting 50 and then 100 for (R, A) leaves 50 and returns 50 both times.
   */
  public Object setParam_untraced(DFAModel m, Object s, Object v){
    if (resParam == null) resParam = new HashMap<>();
    if (!resParam.containsKey(s)) resParam.put(s, new HashMap<>());
    if (!resParam.get(s).containsKey(m)) resParam.get(s).put(m, v);
    return resParam.get(s).get(m);    
  }
  public Object getParam(DFAModel m, Object s){
    Object result = getParam_untraced(m, s);
    return result;
  }
  /**
   * Null when no value has been set for the element and resource.
   */
  public Object getParam_untraced(DFAModel m, Object s){
    if (resParam == null) return null;
    if (!resParam.containsKey(s)) return null;
    if (!resParam.get(s).containsKey(m)) return null;
    return resParam.get(s).get(m);    
  }
  /**
   * Bundles the operators of a cost model with the projection x that turns a value into the
   * integer stored in results.
   */
  public static class CostModelImpl<D, I> implements SMDPNCostModel<D, I> {
    BinaryOpMonotyped<D> parOp;
    BinaryOpMonotyped<D> seqOp;
    BinaryOpMonotyped<D> altOp;
    LoopOp<D, I> loopOp;
    private Function<D, Integer> x;
    public CostModelImpl(BinaryOpMonotyped<D> par, BinaryOpMonotyped<D> seq,
        BinaryOpMonotyped<D> alt, LoopOp<D, I> loop, Function<D, Integer> x) {
      this.parOp = par;
      this.seqOp = seq;
      this.altOp = alt;
      this.loopOp = loop;
      this.x = x;
    }
    @Override
    public LoopOp<D, I> loop() {
      return loopOp;
    }
    @Override
    public BinaryOpMonotyped<D> par() {
      return parOp;
    }
    @Override
    public BinaryOpMonotyped<D> seq() {
      return seqOp;
    }
    @Override
    public BinaryOpMonotyped<D> alt() {
      return altOp;
    }
    @Override
    public Function<D, Integer> x() {
      return x;
    }
  }

  List<Object> extraElems = new ArrayList<>();
  /**
   * Resource to the elements last scheduled on it: the tail each new choice on a virtual resource
   * is chained after, and extra members of the last cut.
   */
  Relation<DFAModel,Object> lastAllocated = new RelationHashMapImpl<>();

  /**
   * Branch copy: the graph, net, cost model, resources, scheduler, weights and params are shared;
   * the operators and NodeOp are new so they use this copy's maps; the allocation and parameter
   * state is rebuilt through mapCopy and clone.
   */
  public NPC(NPC origin) {
    pp = origin.pp;
    graph = origin.graph;
    theNet = origin.theNet;
    costModel = origin.costModel;
    resources = origin.resources;
    scheduler = origin.scheduler;
    weights = origin.weights;
    params = origin.params;
    mparop = new NetParOp();
    munionop = new NetUnionOp();
    mseqop = new NetMSeqOp();
    nodeOp = new NodeOp();
    loopCost = mapCopy(origin.loopCost);
    resAlloc = mapCopy(origin.resAlloc);
    resParam = mapCopy(origin.resParam);
    // The inner maps of resParam are rebuilt too, so a parameter set in one branch is written to
    // that branch's maps.
    for (Object k : resParam.keySet()) resParam.put(k, mapCopy(resParam.get(k))); // per-branch params
    extraElems = listCopy(origin.extraElems);
    lastAllocated = origin.lastAllocated.clone();
  }

  /**
   * Composition with an identity; accumulators in this class always start from identity(), so it
   * must leave any value unchanged when composed.
   */
  public interface BinaryOp<P, R> {
    public P compose(P a, R b);
    public R identity();
  }
  public interface BinaryOpMonotyped<R> extends BinaryOp<R, R>{}  
  /**
   * Combines a cost with a loop bound; it has no identity.
   */
  public interface LoopOp<R, I> {
    public R compose(R a, I b);
  }
  public interface ParOp<D> extends BinaryOpMonotyped<D>{}
    /**
     * Cost model: par for concurrent work, seq for work in order, alt for alternative paths, loop
     * for repeated bodies, and x to project a value to the integer bound kept in results.
     */
    public interface SMDPNCostModel<D,N> {
    public BinaryOpMonotyped<D> par();
    public BinaryOpMonotyped<D> seq();
    public BinaryOpMonotyped<D> alt();
    public LoopOp<D,N> loop();
    public Function<D,Integer> x();
  }
  /**
   * Picks the next choice from the visitable elements. allocateNext receives lookahead results
   * searched to the depth given by lookahead(), or null when that depth is 0.
   */
  public interface Scheduler {

    SchedulerChoice allocateNext(Relation<Object,DFAModel> locations, Set allNext,
            Set<Result> lookahead);
    int lookahead();
  }
  /**
   * Weight of an element on a resource under a symbolic state and throttle parameter; the symbolic
   * state is null when an action is priced on its allocated resource.
   */
  public interface WeightMap<R> {
    R costOf(Object action, DFAModel resource, SymbolicState symbolicState, Object param);
  }
}
