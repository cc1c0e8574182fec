/*
 * Parses a token stream into an ANTLR tree for a language of declarations built from expressions
 * with alternation '|', sequencing ',', suffixes '*' and '?', bracketed labels, parenthesised
 * groups and dotted names. Parsing starts at fullprog for a list of declarations, or at prog for a
 * single expression. decl chooses a declaration form from the next token, and each rule method
 * calls the methods of its sub-rules in grammar order, adding their trees to its own through the
 * shared TreeAdaptor. All rules share the input stream and the RecognizerSharedState; each
 * pushFollow before a sub-rule call is paired with a state._fsp decrement after it, so the follow
 * stack stays balanced. Recognition errors are caught in the rule where they arise, reported,
 * recovered from and replaced by an error node, so the caller still gets a tree back.
 */
package au.edu.mellaza.dsea.openradl.lang;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.DFA;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * Builds on the runtime Parser, which supplies match, LA and LT lookahead, error reporting and
 * recovery. This class adds one method per grammar rule, and the follow sets and DFA tables those
 * methods use.
 */
public class radlParser extends Parser {
    /**
     * Indexed by token type, so the bare numbers in the rule methods can be read off here: 10 is
     * 'ken', 13 is ';', 14 is '=', 29 is '(' and 32 is '.'. The first four entries fill the types
     * the runtime reserves, and error messages take their token names from this array through
     * getTokenNames.
     */
    public static final String[] tokenNames = new String[] {"<invalid>", "<EOR>", "<DOWN>", "<UP>", "ID", "ID_START", "ID_CONT", "NEWLINE","WS","EXPR","'ken'","'requires'","'provides'","';'","'='","'cken'","'uses'","'bindings'","'vector'","'><'","'||'","':'","'-'","'|'","','","'*'","'?'","'['","']'","'('","')'","'!'","'.'"};
    /**
     * Each constant equals its index in tokenNames. The rule methods compare against the literal
     * numbers directly, so changing a value here does not change what they accept.
     */
    public static final int T__29=29;
    public static final int T__28=28;
    public static final int T__27=27;
    public static final int T__26=26;
    public static final int T__25=25;
    public static final int T__24=24;
    public static final int T__23=23;
    public static final int T__22=22;
    public static final int T__21=21;
    public static final int T__20=20;
    /**
     * Type of identifier tokens. id() is the only place that consumes one, and an ID is how every
     * sym begins.
     */
    public static final int ID=4;
    /**
     * Same value as the runtime's end-of-input type. No rule here matches it, so fullprog and prog
     * stop in front of it rather than consuming it.
     */
    public static final int EOF=-1;
    public static final int ID_CONT=6;
    public static final int T__30=30;
    public static final int T__19=19;
    public static final int T__31=31;
    public static final int T__32=32;
    public static final int EXPR=9;
    public static final int WS=8;
    public static final int T__16=16;
    public static final int T__15=15;
    public static final int NEWLINE=7;
    public static final int T__18=18;
    public static final int T__17=17;
    public static final int T__12=12;
    public static final int T__11=11;
    public static final int T__14=14;
    public static final int T__13=13;
    public static final int T__10=10;
    public static final int ID_START=5;


        /**
         * Starts with a fresh RecognizerSharedState, which holds the follow-set stack, the
         * error-recovery flag and the error count for this parse.
         */
        public radlParser(TokenStream input) {
            this(input, new RecognizerSharedState());
        }
        /**
         * Takes an existing state object, so its follow stack and error flags are the ones this
         * parser reads and writes.
         */
        public radlParser(TokenStream input, RecognizerSharedState state) {
            super(input, state);
             
        }
        

    /**
     * Creates every node the rule methods build. It is a CommonTreeAdaptor unless setTreeAdaptor
     * replaces it.
     */
    protected TreeAdaptor adaptor = new CommonTreeAdaptor();

    /**
     * Only nodes created after the call use the new adaptor, so it belongs before any rule method
     * runs. A tree already returned keeps the nodes of the adaptor that made it.
     */
    public void setTreeAdaptor(TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }
    public TreeAdaptor getTreeAdaptor() {
        return adaptor;
    }

    public String[] getTokenNames() { return radlParser.tokenNames; }
    public String getGrammarFileName() { return "radl.g3"; }


    /**
     * Result of prog. start and stop are the first and last tokens the rule covered, and tree is
     * the node built from them, or an error node after a failed match. Every other *_return class
     * below has the same shape.
     */
    public static class prog_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "prog"
    // prog : regex ;
    public final radlParser.prog_return prog() throws RecognitionException {
        // start is read before anything is consumed, so it marks the rule's first token even when
        // the rule then fails.
        radlParser.prog_return retval = new radlParser.prog_return();
        retval.start = input.LT(1);

        // The adaptor's nil node is a list holder. When it is added to another node, its children
        // are spliced in as siblings rather than nested.
        Object root_0 = null;

        radlParser.regex_return regex1 = null;



        try {
            // ( regex )
            // regex
            {
            root_0 = (Object)adaptor.nil();

            // The pushed follow set tells recovery inside regex which token types may come next.
            // The _fsp decrement after the call pops it again; regex catches its own errors and
            // returns normally, so the pop always runs.
            pushFollow(FOLLOW_regex_in_prog46);
            regex1=regex();

            state._fsp--;

            // prog itself adds no node: its nil root has this one child, so post-processing hands
            // back regex's tree unchanged.
            adaptor.addChild(root_0, regex1.getTree());

            }

            // LT(-1) is the last token consumed, so start through stop spans exactly what this
            // rule matched.
            retval.stop = input.LT(-1);

            // Post-processing collapses the nil root. With one child, that child becomes the tree;
            // with several, the nil list is kept for the caller to splice in; with none,
            // CommonTreeAdaptor gives null.
            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         // The error is reported, then recover skips tokens until one the follow stack expects
         // appears. The rule then returns an error node spanning from its start token to the last
         // token consumed, instead of passing the exception up.
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "prog"

    public static class fullprog_return extends ParserRuleReturnScope {
        /**
         * Result of fullprog. Its tree holds every declaration found, as children of one root, or
         * directly as the tree when there is only one.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "fullprog"
    // fullprog : ( decl )* ;
    public final radlParser.fullprog_return fullprog() throws RecognitionException {
        radlParser.fullprog_return retval = new radlParser.fullprog_return();
        // Taken before the loop, so for empty input start is the token that immediately ended the
        // list.
        retval.start = input.LT(1);

        Object root_0 = null;

        radlParser.decl_return decl2 = null;



        try {
            // ( ( decl )* )
            // ( decl )*
            {
            root_0 = (Object)adaptor.nil();

            // ( decl )*
            loop1:
            do {
                // Decision value 1 parses another declaration and 2 leaves the loop. It is reset
                // on each pass and settled by one token of lookahead.
                int alt1=2;
                int LA1_0 = input.LA(1);

                // These are the tokens that can start a declaration: ID, 'cken', 'vector', 'ken',
                // '(' and '['. Any other token, including EOF, ends the list without an error and
                // is left unconsumed. The set must match the switch in decl, or decl would raise
                // NoViableAltException for a token this test let in.
                if ( (LA1_0==ID||LA1_0==15||LA1_0==18||LA1_0==10||LA1_0==29||LA1_0==27) ) {
                    alt1=1;
                }


                switch (alt1) {
                case 1 :
                    // decl
                    {
                    pushFollow(FOLLOW_decl_in_fullprog64);
                    // decl handles its own errors, so a malformed declaration becomes an error
                    // node in the list, and the loop goes on from wherever recovery left the
                    // input.
                    decl2=decl();

                    state._fsp--;

                    // A declaration whose result is a nil-rooted flat list, such as reqprov's, has
                    // its nodes spliced in as siblings at this top level. assembly and vector each
                    // arrive as one rooted subtree.
                    adaptor.addChild(root_0, decl2.getTree());

                    }
                    break;

                default :
                    break loop1;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            // With no declarations the root has no children, so under CommonTreeAdaptor the tree
            // returned for empty input is null.
            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "fullprog"

    public static class decl_return extends ParserRuleReturnScope {
        /**
         * Result of decl. The tree is exactly what the chosen alternative returned, since decl
         * adds no node of its own.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "decl"
    // decl : ( reqprov | assembly | machinedecl | vector );
    public final radlParser.decl_return decl() throws RecognitionException {
        radlParser.decl_return retval = new radlParser.decl_return();
        // For the default branch, start is the offending token, so the error node built in the
        // catch begins there.
        retval.start = input.LT(1);

        Object root_0 = null;

        radlParser.reqprov_return reqprov3 =null;

        radlParser.assembly_return assembly4 =null;

        radlParser.machinedecl_return machinedecl5 =null;

        radlParser.vector_return vector6 =null;



        try {
            // ( reqprov | assembly | machinedecl | vector )
            int alt2=4;
            // One token is enough because each form starts differently: 'ken' (10) for reqprov,
            // 'cken' (15) for assembly, 'vector' (18) for vector, and ID, '(' (29) or '[' (27) for
            // machinedecl.
            switch ( input.LA(1) ) {
            case 10:
                {
                alt2=1;
                }
                break;
            case 15:
                {
                alt2=2;
                }
                break;
            case ID:
            case 29:
            case 27:
                {
                alt2=3;
                }
                break;
            case 18:
                {
                alt2=4;
                }
                break;
            // Any other token raises a NoViableAltException tagged with decision number 2, which
            // the catch below reports and turns into an error node.
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;
            }

            switch (alt2) {
                case 1 :
                    // reqprov
                    {
                    // Each branch adds the chosen rule's tree under a nil root. A single-rooted
                    // result comes straight back out of post-processing, and a multi-node result
                    // stays a list for fullprog to splice.
                    root_0 = (Object)adaptor.nil();

                    pushFollow(FOLLOW_reqprov_in_decl77);
                    // reqprov must see 'ken' first, and the switch above has already checked that,
                    // so the match inside reqprov succeeds on that token.
                    reqprov3=reqprov();

                    state._fsp--;

                    adaptor.addChild(root_0, reqprov3.getTree());

                    }
                    break;
                case 2 :
                    // assembly
                    {
                    root_0 = (Object)adaptor.nil();

                    pushFollow(FOLLOW_assembly_in_decl85);
                    assembly4=assembly();

                    state._fsp--;

                    adaptor.addChild(root_0, assembly4.getTree());

                    }
                    break;
                case 3 :
                    // machinedecl
                    {
                    root_0 = (Object)adaptor.nil();

                    pushFollow(FOLLOW_machinedecl_in_decl93);
                    machinedecl5=machinedecl();

                    state._fsp--;

                    adaptor.addChild(root_0, machinedecl5.getTree());

                    }
                    break;
                case 4 :
                    // vector
                    {
                    root_0 = (Object)adaptor.nil();

                    pushFollow(FOLLOW_vector_in_decl101);
                    vector6=vector();

                    state._fsp--;

                    adaptor.addChild(root_0, vector6.getTree());

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "decl"

    public static class reqprov_return extends ParserRuleReturnScope {
        /**
         * Result of reqprov. The tree is normally a nil list rather than a single node, because
         * the rule roots nothing.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "reqprov"
    // reqprov : 'ken' sym ( 'requires' | 'provides' ) machinedecl ';' ;
    public final radlParser.reqprov_return reqprov() throws RecognitionException {
        radlParser.reqprov_return retval = new radlParser.reqprov_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token string_literal7=null;
        Token set9=null;
        Token char_literal11=null;
        radlParser.sym_return sym8 =null;

        radlParser.machinedecl_return machinedecl10 =null;


        Object string_literal7_tree=null;
        Object char_literal11_tree=null;

        try {
            // ( 'ken' sym ( 'requires' | 'provides' ) machinedecl ';' )
            // 'ken' sym ( 'requires' | 'provides' ) machinedecl ';'
            {
            // The rule uses no ^ operator, so every part stays a sibling under the nil root. For
            // ken a requires b = c ; ; the result is the flat list ken, a, requires, b, =, c, ;,
            // ;. machinedecl consumes its own ';', and this rule then matches one more.
            root_0 = (Object)adaptor.nil();

            string_literal7=(Token)match(input,10,FOLLOW_10_in_reqprov113); 
            string_literal7_tree = (Object)adaptor.create(string_literal7);
            adaptor.addChild(root_0, string_literal7_tree);

            pushFollow(FOLLOW_sym_in_reqprov117);
            // sym ends at the first token that is neither '.' nor a '!' suffix, which here should
            // be 'requires' or 'provides'.
            sym8=sym();

            state._fsp--;

            adaptor.addChild(root_0, sym8.getTree());
            // Inline set match for 'requires' or 'provides' (types 11 and 12). The token is read
            // before the test so that it can become a node once consumed. Any other token throws
            // MismatchedSetException, which is caught at the end of the rule.
            set9=(Token)input.LT(1);
            if ( (input.LA(1)>=11 && input.LA(1)<=12) ) {
                input.consume();
                adaptor.addChild(root_0, (Object)adaptor.create(set9));
                // Clearing errorRecovery after a successful match lets later errors be reported
                // again. While the flag is set from an earlier recovery, the runtime does not
                // report further errors.
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

            pushFollow(FOLLOW_machinedecl_in_reqprov129);
            machinedecl10=machinedecl();

            state._fsp--;

            adaptor.addChild(root_0, machinedecl10.getTree());
            // This ';' is the second one in a row, matched after machinedecl has taken its own.
            char_literal11=(Token)match(input,13,FOLLOW_13_in_reqprov133); 
            char_literal11_tree = (Object)adaptor.create(char_literal11);
            adaptor.addChild(root_0, char_literal11_tree);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "reqprov"

    public static class machinedecl_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "machinedecl"
    // machinedecl : ( sym '=' )? regex ';' ;
    public final radlParser.machinedecl_return machinedecl() throws RecognitionException {
        radlParser.machinedecl_return retval = new radlParser.machinedecl_return();
        // start is the first token of the optional name, or of the expression when there is no
        // name.
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal13=null;
        Token char_literal15=null;
        radlParser.sym_return sym12 =null;

        radlParser.regex_return regex14 =null;


        Object char_literal13_tree=null;
        Object char_literal15_tree=null;

        try {
            // ( ( sym '=' )? regex ';' )
            // ( sym '=' )? regex ';'
            {
            root_0 = (Object)adaptor.nil();

            // ( sym '=' )?
            int alt3=2;
            // A DFA is needed here because sym and regex can both begin with the same ID, and a
            // name may run several tokens through '.' or '!' before an '=' or some other token
            // shows which it was. predict returns 1 for the sym '=' branch and 2 to go straight to
            // regex.
            alt3 = dfa3.predict(input);
            switch (alt3) {
                case 1 :
                    // sym '='
                    {
                    pushFollow(FOLLOW_sym_in_machinedecl146);
                    // Runs only when the DFA has committed to a name, so the '=' matched next is
                    // expected to be there.
                    sym12=sym();

                    state._fsp--;

                    adaptor.addChild(root_0, sym12.getTree());
                    // Type 14 is '='. The name and the '=' stay as sibling nodes in front of the
                    // expression, so m = a , b ; yields the list m, =, a ',' node over a and b, ;.
                    char_literal13=(Token)match(input,14,FOLLOW_14_in_machinedecl148); 
                    char_literal13_tree = (Object)adaptor.create(char_literal13);
                    adaptor.addChild(root_0, char_literal13_tree);


                    }
                    break;

            }

            pushFollow(FOLLOW_regex_in_machinedecl152);
            // regex must follow whether or not a name was parsed, so a bare ';' here is an error.
            regex14=regex();

            state._fsp--;

            adaptor.addChild(root_0, regex14.getTree());
            // Type 13 is ';'. It is required and kept as the last sibling of the list.
            char_literal15=(Token)match(input,13,FOLLOW_13_in_machinedecl156); 
            char_literal15_tree = (Object)adaptor.create(char_literal15);
            adaptor.addChild(root_0, char_literal15_tree);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "machinedecl"

    public static class assembly_return extends ParserRuleReturnScope {
        /**
         * Result of assembly. The tree is a single 'cken' node carrying all the parts as children.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "assembly"
    // assembly : 'cken' ^ sym uses bindings procspart ';' ;
    public final radlParser.assembly_return assembly() throws RecognitionException {
        radlParser.assembly_return retval = new radlParser.assembly_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token string_literal16=null;
        Token char_literal21=null;
        radlParser.sym_return sym17 =null;

        radlParser.uses_return uses18 =null;

        radlParser.bindings_return bindings19 =null;

        radlParser.procspart_return procspart20 =null;


        Object string_literal16_tree=null;
        Object char_literal21_tree=null;

        try {
            // ( 'cken' ^ sym uses bindings procspart ';' )
            // 'cken' ^ sym uses bindings procspart ';'
            {
            root_0 = (Object)adaptor.nil();

            string_literal16=(Token)match(input,15,FOLLOW_15_in_assembly171); 
            string_literal16_tree = (Object)adaptor.create(string_literal16);
            // 'cken' becomes the root, so everything matched afterwards is one of its children, in
            // order: the name, the uses subtree, the bindings subtree, the procs tree and ';'.
            root_0 = (Object)adaptor.becomeRoot(string_literal16_tree, root_0);

            pushFollow(FOLLOW_sym_in_assembly176);
            sym17=sym();

            state._fsp--;

            adaptor.addChild(root_0, sym17.getTree());
            pushFollow(FOLLOW_uses_in_assembly180);
            // uses and bindings are optional and consume nothing when their keyword is missing.
            // Their empty nil result then post-processes to null, which CommonTreeAdaptor's
            // addChild ignores, so the number of 'cken' children varies and positions cannot be
            // assumed. The order is fixed: a uses section must come before a bindings section.
            uses18=uses();

            state._fsp--;

            adaptor.addChild(root_0, uses18.getTree());
            pushFollow(FOLLOW_bindings_in_assembly185);
            bindings19=bindings();

            state._fsp--;

            adaptor.addChild(root_0, bindings19.getTree());
            pushFollow(FOLLOW_procspart_in_assembly189);
            // procspart is not optional, so every assembly needs at least one expression after its
            // sections, before the closing ';'.
            procspart20=procspart();

            state._fsp--;

            adaptor.addChild(root_0, procspart20.getTree());
            char_literal21=(Token)match(input,13,FOLLOW_13_in_assembly193); 
            char_literal21_tree = (Object)adaptor.create(char_literal21);
            adaptor.addChild(root_0, char_literal21_tree);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "assembly"

    public static class uses_return extends ParserRuleReturnScope {
        /**
         * Result of uses. When the keyword is missing, the tree is null under CommonTreeAdaptor.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "uses"
    // uses : ( 'uses' ^ ( keninst )* )? ;
    public final radlParser.uses_return uses() throws RecognitionException {
        radlParser.uses_return retval = new radlParser.uses_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token string_literal22=null;
        radlParser.keninst_return keninst23 =null;


        Object string_literal22_tree=null;

        try {
            // ( ( 'uses' ^ ( keninst )* )? )
            // ( 'uses' ^ ( keninst )* )?
            {
            root_0 = (Object)adaptor.nil();

            // ( 'uses' ^ ( keninst )* )?
            int alt5=2;
            int LA5_0 = input.LA(1);

            // Type 16 is 'uses'. Without it the rule consumes nothing and returns an empty result.
            if ( (LA5_0==16) ) {
                alt5=1;
            }
            switch (alt5) {
                case 1 :
                    // 'uses' ^ ( keninst )*
                    {
                    string_literal22=(Token)match(input,16,FOLLOW_16_in_uses211); 
                    string_literal22_tree = (Object)adaptor.create(string_literal22);
                    // 'uses' becomes the root of the still-empty nil list, so every keninst
                    // spliced in afterwards becomes its direct child.
                    root_0 = (Object)adaptor.becomeRoot(string_literal22_tree, root_0);

                    // ( keninst )*
                    loop4:
                    do {
                        int alt4=2;
                        int LA4_0 = input.LA(1);

                        // Another keninst is tried whenever an ID follows, since each one starts
                        // with a sym. The loop stops at the first token that is not an ID, such as
                        // 'bindings'; zero entries is allowed.
                        if ( (LA4_0==ID) ) {
                            alt4=1;
                        }


                        switch (alt4) {
                        case 1 :
                            // keninst
                            {
                            pushFollow(FOLLOW_keninst_in_uses218);
                            keninst23=keninst();

                            state._fsp--;

                            // keninst returns the flat list sym, ':', sym, so uses a:b c:d gives
                            // the uses node six children, a, :, b, c, :, d. A reader of the tree
                            // has to take them in groups of three.
                            adaptor.addChild(root_0, keninst23.getTree());

                            }
                            break;

                        default :
                            break loop4;
                        }
                    } while (true);


                    }
                    break;

            }


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "uses"

    public static class bindings_return extends ParserRuleReturnScope {
        /**
         * Result of bindings. As with uses, it is empty when the keyword is absent.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "bindings"
    // bindings : ( 'bindings' ^ ( binding )* )? ;
    public final radlParser.bindings_return bindings() throws RecognitionException {
        radlParser.bindings_return retval = new radlParser.bindings_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token string_literal24=null;
        radlParser.binding_return binding25 =null;


        Object string_literal24_tree=null;

        try {
            // ( ( 'bindings' ^ ( binding )* )? )
            // ( 'bindings' ^ ( binding )* )?
            {
            root_0 = (Object)adaptor.nil();

            // ( 'bindings' ^ ( binding )* )?
            int alt7=2;
            int LA7_0 = input.LA(1);

            // Type 17 is 'bindings'. When it is missing, nothing is consumed, just as in uses.
            if ( (LA7_0==17) ) {
                alt7=1;
            }
            switch (alt7) {
                case 1 :
                    // 'bindings' ^ ( binding )*
                    {
                    string_literal24=(Token)match(input,17,FOLLOW_17_in_bindings242); 
                    string_literal24_tree = (Object)adaptor.create(string_literal24);
                    // The keyword becomes the root before any entries, so each binding's nodes
                    // land directly under it.
                    root_0 = (Object)adaptor.becomeRoot(string_literal24_tree, root_0);

                    // ( binding )*
                    loop6:
                    do {
                        int alt6=2;
                        int LA6_0 = input.LA(1);

                        // Entries continue for as long as an ID follows. Anything else, such as
                        // the first token of an expression that does not start with an ID, ends
                        // the section.
                        if ( (LA6_0==ID) ) {
                            alt6=1;
                        }


                        switch (alt6) {
                        case 1 :
                            // binding
                            {
                            pushFollow(FOLLOW_binding_in_bindings249);
                            binding25=binding();

                            state._fsp--;

                            // Each binding adds three children, sym, '-' and sym, so bindings x -
                            // y p - q gives the bindings node the children x, -, y, p, -, q.
                            adaptor.addChild(root_0, binding25.getTree());

                            }
                            break;

                        default :
                            break loop6;
                        }
                    } while (true);


                    }
                    break;

            }


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "bindings"

    public static class vector_return extends ParserRuleReturnScope {
        /**
         * Result of vector. The tree is a single 'vector' node.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "vector"
    // vector : 'vector' ^ sym procspart ';' ;
    public final radlParser.vector_return vector() throws RecognitionException {
        radlParser.vector_return retval = new radlParser.vector_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token string_literal26=null;
        Token char_literal29=null;
        radlParser.sym_return sym27 =null;

        radlParser.procspart_return procspart28 =null;


        Object string_literal26_tree=null;
        Object char_literal29_tree=null;

        try {
            // ( 'vector' ^ sym procspart ';' )
            // 'vector' ^ sym procspart ';'
            {
            root_0 = (Object)adaptor.nil();

            string_literal26=(Token)match(input,18,FOLLOW_18_in_vector267); 
            string_literal26_tree = (Object)adaptor.create(string_literal26);
            // 'vector' becomes the root, and its children are the name, the procs tree and ';'.
            // For example, vector v a >< b ; gives vector over v, a '><' node over a and b, and
            // ';'.
            root_0 = (Object)adaptor.becomeRoot(string_literal26_tree, root_0);

            pushFollow(FOLLOW_sym_in_vector272);
            sym27=sym();

            state._fsp--;

            adaptor.addChild(root_0, sym27.getTree());
            pushFollow(FOLLOW_procspart_in_vector276);
            procspart28=procspart();

            state._fsp--;

            // Unlike assembly, there are no uses or bindings sections, so the expressions follow
            // the name directly.
            adaptor.addChild(root_0, procspart28.getTree());
            char_literal29=(Token)match(input,13,FOLLOW_13_in_vector280); 
            char_literal29_tree = (Object)adaptor.create(char_literal29);
            adaptor.addChild(root_0, char_literal29_tree);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "vector"

    public static class procspart_return extends ParserRuleReturnScope {
        Object tree;
        /**
         * Result of procspart, which is always the procs tree itself.
         */
        public Object getTree() { return tree; }
    };

    // $ANTLR start "procspart"
    // procspart : procs ;
    public final radlParser.procspart_return procspart() throws RecognitionException {
        radlParser.procspart_return retval = new radlParser.procspart_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        radlParser.procs_return procs31 =null;



        try {
            // ( procs )
            // procs
            {
            // procspart only wraps procs. Its nil root with a single child collapses to the procs
            // tree, so procspart adds no node.
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_procs_in_procspart297);
            procs31=procs();

            state._fsp--;

            adaptor.addChild(root_0, procs31.getTree());

            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "procspart"

    public static class procs_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "procs"
    // procs : regex ( ( '><' | '||' ) ^ regex )* ;
    public final radlParser.procs_return procs() throws RecognitionException {
        // Result of procs, built up as the operator loop runs.
        radlParser.procs_return retval = new radlParser.procs_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token string_literal33=null;
        Token string_literal35=null;
        radlParser.regex_return regex32 =null;

        radlParser.regex_return regex34 =null;

        radlParser.regex_return regex36 =null;


        Object string_literal33_tree=null;
        Object string_literal35_tree=null;

        try {
            // ( regex ( ( '><' | '||' ) ^ regex )* )
            // regex ( ( '><' | '||' ) ^ regex )*
            {
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_regex_in_procs309);
            // The first operand. If no '><' or '||' follows, the regex tree is returned as it is.
            regex32=regex();

            state._fsp--;

            adaptor.addChild(root_0, regex32.getTree());
            // ( ( '><' | '||' ) ^ regex )*
            loop8:
            do {
                // Three-way decision: 1 for '><' (type 19), 2 for '||' (type 20), and 3 stops at
                // any other token.
                int alt8=3;
                int LA8_0 = input.LA(1);

                if ( (LA8_0==19) ) {
                    alt8=1;
                }
                else if ( (LA8_0==20) ) {
                    alt8=2;
                }


                switch (alt8) {
                case 1 :
                    // '><' ^ regex
                    {
                    string_literal33=(Token)match(input,19,FOLLOW_19_in_procs320); 
                    string_literal33_tree = (Object)adaptor.create(string_literal33);
                    // The operator becomes the root over everything built so far, which gives '><'
                    // and '||' equal precedence and left associativity. a >< b || c yields a '||'
                    // node whose children are the '><' node over a and b, and c.
                    root_0 = (Object)adaptor.becomeRoot(string_literal33_tree, root_0);

                    pushFollow(FOLLOW_regex_in_procs323);
                    regex34=regex();

                    state._fsp--;

                    adaptor.addChild(root_0, regex34.getTree());

                    }
                    break;
                case 2 :
                    // '||' ^ regex
                    {
                    string_literal35=(Token)match(input,20,FOLLOW_20_in_procs329); 
                    string_literal35_tree = (Object)adaptor.create(string_literal35);
                    // Same rooting as the '><' branch, so the two operators can be mixed freely in
                    // one chain.
                    root_0 = (Object)adaptor.becomeRoot(string_literal35_tree, root_0);

                    pushFollow(FOLLOW_regex_in_procs332);
                    regex36=regex();

                    state._fsp--;

                    adaptor.addChild(root_0, regex36.getTree());

                    }
                    break;

                default :
                    break loop8;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "procs"

    public static class keninst_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "keninst"
    // keninst : sym ':' sym ;
    public final radlParser.keninst_return keninst() throws RecognitionException {
        // Result of keninst, a three-node list.
        radlParser.keninst_return retval = new radlParser.keninst_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal38=null;
        radlParser.sym_return sym37 =null;

        radlParser.sym_return sym39 =null;


        Object char_literal38_tree=null;

        try {
            // ( sym ':' sym )
            // sym ':' sym
            {
            // No node is rooted, so the result is the list sym, ':', sym, which uses splices under
            // its own node.
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_sym_in_keninst349);
            sym37=sym();

            state._fsp--;

            adaptor.addChild(root_0, sym37.getTree());
            // Type 21 is ':'. It is kept as the middle node between the two names.
            char_literal38=(Token)match(input,21,FOLLOW_21_in_keninst351); 
            char_literal38_tree = (Object)adaptor.create(char_literal38);
            adaptor.addChild(root_0, char_literal38_tree);

            pushFollow(FOLLOW_sym_in_keninst353);
            sym39=sym();

            state._fsp--;

            adaptor.addChild(root_0, sym39.getTree());

            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "keninst"

    public static class binding_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "binding"
    // binding : sym '-' sym ;
    public final radlParser.binding_return binding() throws RecognitionException {
        // Result of binding, a three-node list with the same shape as keninst.
        radlParser.binding_return retval = new radlParser.binding_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal41=null;
        radlParser.sym_return sym40 =null;

        radlParser.sym_return sym42 =null;


        Object char_literal41_tree=null;

        try {
            // ( sym '-' sym )
            // sym '-' sym
            {
            // Same shape as keninst, with '-' as the separator kept as the middle sibling.
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_sym_in_binding365);
            sym40=sym();

            state._fsp--;

            adaptor.addChild(root_0, sym40.getTree());
            // Type 22 is '-'. The separator is required, so two names without it fail here.
            char_literal41=(Token)match(input,22,FOLLOW_22_in_binding367); 
            char_literal41_tree = (Object)adaptor.create(char_literal41);
            adaptor.addChild(root_0, char_literal41_tree);

            pushFollow(FOLLOW_sym_in_binding369);
            sym42=sym();

            state._fsp--;

            adaptor.addChild(root_0, sym42.getTree());

            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "binding"

    public static class regex_return extends ParserRuleReturnScope {
        /**
         * Result of regex, the same tree as altExpr's.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "regex"
    // regex : altExpr ;
    public final radlParser.regex_return regex() throws RecognitionException {
        radlParser.regex_return retval = new radlParser.regex_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        radlParser.altExpr_return altExpr43 =null;



        try {
            // ( altExpr )
            // altExpr
            {
            // regex only passes through to altExpr. The single child collapses, so regex adds no
            // node; prog, machinedecl, procs and atom all reach expressions through it.
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_altExpr_in_regex381);
            altExpr43=altExpr();

            state._fsp--;

            adaptor.addChild(root_0, altExpr43.getTree());

            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "regex"

    public static class altExpr_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "altExpr"
    // altExpr : e= seqExpr ( '|' ^ e= seqExpr )* ;
    public final radlParser.altExpr_return altExpr() throws RecognitionException {
        radlParser.altExpr_return retval = new radlParser.altExpr_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal44=null;
        // e holds only the latest seqExpr result. The accumulated tree lives in root_0.
        radlParser.seqExpr_return e =null;


        Object char_literal44_tree=null;

        try {
            // (e= seqExpr ( '|' ^ e= seqExpr )* )
            // e= seqExpr ( '|' ^ e= seqExpr )*
            {
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_seqExpr_in_altExpr397);
            e=seqExpr();

            state._fsp--;

            adaptor.addChild(root_0, e.getTree());
            // ( '|' ^ e= seqExpr )*
            loop9:
            do {
                int alt9=2;
                int LA9_0 = input.LA(1);

                // Type 23 is '|'. Because seqExpr sits below this rule, ',' binds tighter, so a ,
                // b | c groups as (a , b) | c.
                if ( (LA9_0==23) ) {
                    alt9=1;
                }


                switch (alt9) {
                case 1 :
                    // '|' ^ e= seqExpr
                    {
                    char_literal44=(Token)match(input,23,FOLLOW_23_in_altExpr406); 
                    char_literal44_tree = (Object)adaptor.create(char_literal44);
                    // becomeRoot puts '|' above the tree built so far. For a | b | c, the first
                    // pass gives '|' over a and b; the second makes a new '|' whose children are
                    // that node and c. The result is a left-nested chain with two children per
                    // node.
                    root_0 = (Object)adaptor.becomeRoot(char_literal44_tree, root_0);

                    pushFollow(FOLLOW_seqExpr_in_altExpr411);
                    e=seqExpr();

                    state._fsp--;

                    // The right operand is added after the operator becomes root, so it always
                    // sits to the right of the accumulated left side.
                    adaptor.addChild(root_0, e.getTree());

                    }
                    break;

                default :
                    break loop9;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException re)
        {
         reportError(re); recover(input, re);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }
    // $ANTLR end "altExpr"

    public static class seqExpr_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "seqExpr"
    // seqExpr : e= starExpr ( ',' ^ starExpr )* ;
    public final radlParser.seqExpr_return seqExpr() throws RecognitionException {
        // Result of seqExpr, one ',' tree or a single starExpr tree.
        radlParser.seqExpr_return retval = new radlParser.seqExpr_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal45=null;
        radlParser.starExpr_return e =null;

        radlParser.starExpr_return starExpr46 =null;


        Object char_literal45_tree=null;

        try {
            // (e= starExpr ( ',' ^ starExpr )* )
            // e= starExpr ( ',' ^ starExpr )*
            {
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_starExpr_in_seqExpr436);
            e=starExpr();

            state._fsp--;

            adaptor.addChild(root_0, e.getTree());
            // ( ',' ^ starExpr )*
            loop10:
            do {
                int alt10=2;
                int LA10_0 = input.LA(1);

                // Type 24 is ','. Each further comma after a starExpr adds one more operand.
                if ( (LA10_0==24) ) {
                    alt10=1;
                }


                switch (alt10) {
                case 1 :
                    // ',' ^ starExpr
                    {
                    char_literal45=(Token)match(input,24,FOLLOW_24_in_seqExpr441); 
                    char_literal45_tree = (Object)adaptor.create(char_literal45);
                    // Like '|' in altExpr, each ',' roots the tree so far. a , b , c yields ','
                    // over the ',' node for a and b, and c.
                    root_0 = (Object)adaptor.becomeRoot(char_literal45_tree, root_0);

                    pushFollow(FOLLOW_starExpr_in_seqExpr444);
                    starExpr46=starExpr();

                    state._fsp--;

                    adaptor.addChild(root_0, starExpr46.getTree());

                    }
                    break;

                default :
                    break loop10;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException re)
        {
         reportError(re); recover(input, re);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }
    // $ANTLR end "seqExpr"

    public static class starExpr_return extends ParserRuleReturnScope {
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "starExpr"
    // starExpr : e= namedExpr ( ( '*' | '?' ) ^)? ;
    public final radlParser.starExpr_return starExpr() throws RecognitionException {
        // Result of starExpr, either the operand's tree or a suffix node above it.
        radlParser.starExpr_return retval = new radlParser.starExpr_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token set47=null;
        radlParser.namedExpr_return e =null;


        try {
            // (e= namedExpr ( ( '*' | '?' ) ^)? )
            // e= namedExpr ( ( '*' | '?' ) ^)?
            {
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_namedExpr_in_starExpr466);
            e=namedExpr();

            state._fsp--;

            adaptor.addChild(root_0, e.getTree());
            // ( ( '*' | '?' ) ^)?
            int alt12=2;
            int LA12_0 = input.LA(1);

            // Types 25 and 26 are '*' and '?'. At most one suffix is taken here, so a second
            // suffix is left for the enclosing rule to deal with.
            if ( ((LA12_0>=25 && LA12_0<=26)) ) {
                alt12=1;
            }
            switch (alt12) {
                case 1 :
                    // ( '*' | '?' ) ^
                    {
                    set47=(Token)input.LT(1);

                    set47=(Token)input.LT(1);
                    if ( (input.LA(1)>=25 && input.LA(1)<=26) ) {
                        input.consume();
                        // The suffix token becomes the root over the operand, so a* yields a '*'
                        // node with the single child a. [n] a ? puts '?' above the whole '['
                        // subtree.
                        root_0 = (Object)adaptor.becomeRoot((Object)adaptor.create(set47), root_0);
                        // As in reqprov, a successful match clears errorRecovery so that later
                        // errors are reported again.
                        state.errorRecovery=false;
                    }
                    else {
                        MismatchedSetException mse = new MismatchedSetException(null,input);
                        throw mse;
                    }


                    }
                    break;

            }


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException re)
        {
         reportError(re); recover(input, re);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }
    // $ANTLR end "starExpr"

    public static class namedExpr_return extends ParserRuleReturnScope {
        /**
         * Result of namedExpr, a '[' subtree when a label is present and the atom's tree
         * otherwise.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "namedExpr"
    // namedExpr : ( '[' ^ sym ']' )? atom ;
    public final radlParser.namedExpr_return namedExpr() throws RecognitionException {
        radlParser.namedExpr_return retval = new radlParser.namedExpr_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal48=null;
        Token char_literal50=null;
        radlParser.sym_return sym49 =null;

        radlParser.atom_return atom51 =null;


        Object char_literal48_tree=null;
        Object char_literal50_tree=null;

        try {
            // ( ( '[' ^ sym ']' )? atom )
            // ( '[' ^ sym ']' )? atom
            {
            root_0 = (Object)adaptor.nil();

            // ( '[' ^ sym ']' )?
            int alt13=2;
            int LA13_0 = input.LA(1);

            // Type 27 is '['. The label part is optional, and this one token decides whether it is
            // there.
            if ( (LA13_0==27) ) {
                alt13=1;
            }
            switch (alt13) {
                case 1 :
                    // '[' ^ sym ']'
                    {
                    char_literal48=(Token)match(input,27,FOLLOW_27_in_namedExpr491); 
                    char_literal48_tree = (Object)adaptor.create(char_literal48);
                    // '[' roots the label. The closing ']' (type 28) and the following atom are
                    // added as further children, so [n] a yields a '[' node with the children n,
                    // ']' and a.
                    root_0 = (Object)adaptor.becomeRoot(char_literal48_tree, root_0);

                    pushFollow(FOLLOW_sym_in_namedExpr494);
                    sym49=sym();

                    state._fsp--;

                    adaptor.addChild(root_0, sym49.getTree());
                    char_literal50=(Token)match(input,28,FOLLOW_28_in_namedExpr496); 
                    char_literal50_tree = (Object)adaptor.create(char_literal50);
                    adaptor.addChild(root_0, char_literal50_tree);


                    }
                    break;

            }

            pushFollow(FOLLOW_atom_in_namedExpr502);
            // The atom is required whether or not a label came first. Without a label, the atom's
            // tree is returned on its own.
            atom51=atom();

            state._fsp--;

            adaptor.addChild(root_0, atom51.getTree());

            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "namedExpr"

    public static class atom_return extends ParserRuleReturnScope {
        /**
         * Result of atom, a name's tree or the tree of the grouped expression.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "atom"
    // atom : ( sym | '(' regex ')' );
    public final radlParser.atom_return atom() throws RecognitionException {
        radlParser.atom_return retval = new radlParser.atom_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        radlParser.regex_return regex54 =null;

        radlParser.sym_return sym52 =null;


        try {
            // ( sym | '(' regex ')' )
            int alt14=2;
            int LA14_0 = input.LA(1);

            // ID starts a name and '(' (type 29) starts a nested expression. Anything else raises
            // a NoViableAltException tagged 13, which is caught below.
            if ( (LA14_0==ID) ) {
                alt14=1;
            }
            else if ( (LA14_0==29) ) {
                alt14=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 13, 0, input);

                throw nvae;
            }
            switch (alt14) {
                case 1 :
                    // sym
                    {
                    root_0 = (Object)adaptor.nil();

                    pushFollow(FOLLOW_sym_in_atom516);
                    sym52=sym();

                    state._fsp--;

                    adaptor.addChild(root_0, sym52.getTree());

                    }
                    break;
                case 2 :
                    // '(' regex ')'
                    {
                    root_0 = (Object)adaptor.nil();

                    match(input,29,FOLLOW_29_in_atom524); 
                    pushFollow(FOLLOW_regex_in_atom527);
                    // Only the inner tree is added, so grouping shows as tree shape alone: (a | b)
                    // , c gives ',' over the '|' node for a and b, and c.
                    regex54=regex();

                    state._fsp--;

                    adaptor.addChild(root_0, regex54.getTree());
                    // ')' is type 30 and must close the group. atom recurses through regex, so
                    // nesting depth is limited only by the Java call stack.
                    match(input,30,FOLLOW_30_in_atom529); 

                      // The parentheses for subexpressions don't need to appear in the AST

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "atom"

    public static class sym_return extends ParserRuleReturnScope {
        /**
         * Result of sym, always a single node or a single rooted subtree.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "sym"
    // sym : symdotted ( '!' ^ id )? ;
    public final radlParser.sym_return sym() throws RecognitionException {
        radlParser.sym_return retval = new radlParser.sym_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal57=null;
        radlParser.symdotted_return symdotted56 =null;

        radlParser.id_return id58 =null;


        Object char_literal57_tree=null;

        try {
            // ( symdotted ( '!' ^ id )? )
            // symdotted ( '!' ^ id )?
            {
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_symdotted_in_sym547);
            // The dotted part comes first, so any '!' suffix applies to the whole dotted name.
            symdotted56=symdotted();

            state._fsp--;

            adaptor.addChild(root_0, symdotted56.getTree());
            // ( '!' ^ id )?
            int alt15=2;
            int LA15_0 = input.LA(1);

            // Type 31 is '!'. A name takes at most one '!' suffix, and what follows it must be a
            // plain id, not a dotted name.
            if ( (LA15_0==31) ) {
                alt15=1;
            }
            switch (alt15) {
                case 1 :
                    // '!' ^ id
                    {
                    char_literal57=(Token)match(input,31,FOLLOW_31_in_sym550); 
                    char_literal57_tree = (Object)adaptor.create(char_literal57);
                    // '!' roots the dotted name, so p.q!r yields '!' with the children '.' node
                    // over p and q, and r.
                    root_0 = (Object)adaptor.becomeRoot(char_literal57_tree, root_0);

                    pushFollow(FOLLOW_id_in_sym553);
                    id58=id();

                    state._fsp--;

                    adaptor.addChild(root_0, id58.getTree());

                    }
                    break;

            }


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "sym"

    public static class symdotted_return extends ParserRuleReturnScope {
        /**
         * Result of symdotted, a bare ID node or a chain of '.' nodes.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "symdotted"
    // symdotted : s= id ( '.' ^ id )* ;
    public final radlParser.symdotted_return symdotted() throws RecognitionException {
        radlParser.symdotted_return retval = new radlParser.symdotted_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token char_literal59=null;
        radlParser.id_return s =null;

        radlParser.id_return id60 =null;


        Object char_literal59_tree=null;

        try {
            // (s= id ( '.' ^ id )* )
            // s= id ( '.' ^ id )*
            {
            root_0 = (Object)adaptor.nil();

            pushFollow(FOLLOW_id_in_symdotted570);
            // s holds only the first id's result. The accumulated tree is kept in root_0.
            s=id();

            state._fsp--;

            adaptor.addChild(root_0, s.getTree());
            // ( '.' ^ id )*
            loop16:
            do {
                int alt16=2;
                int LA16_0 = input.LA(1);

                // Type 32 is '.'. The loop runs once per dot, and each dot must be followed by an
                // id.
                if ( (LA16_0==32) ) {
                    alt16=1;
                }


                switch (alt16) {
                case 1 :
                    // '.' ^ id
                    {
                    char_literal59=(Token)match(input,32,FOLLOW_32_in_symdotted573); 
                    char_literal59_tree = (Object)adaptor.create(char_literal59);
                    // Each '.' roots the tree so far, giving a left-nested chain: a.b.c yields '.'
                    // over the '.' node for a and b, and c. A plain name comes back as the bare ID
                    // node.
                    root_0 = (Object)adaptor.becomeRoot(char_literal59_tree, root_0);

                    pushFollow(FOLLOW_id_in_symdotted576);
                    id60=id();

                    state._fsp--;

                    adaptor.addChild(root_0, id60.getTree());

                    }
                    break;

                default :
                    break loop16;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "symdotted"

    public static class id_return extends ParserRuleReturnScope {
        /**
         * Result of id, a single node made from the matched token.
         */
        Object tree;
        public Object getTree() { return tree; }
    };

    // $ANTLR start "id"
    // id : ID ;
    public final radlParser.id_return id() throws RecognitionException {
        radlParser.id_return retval = new radlParser.id_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token ID61=null;

        Object ID61_tree=null;

        try {
            // ( ID )
            // ID
            {
            root_0 = (Object)adaptor.nil();

            // The only place tokens of type ID are consumed. The follow set passed to match is
            // what the runtime consults when the token is missing or wrong.
            ID61=(Token)match(input,ID,FOLLOW_ID_in_id595); 
            ID61_tree = (Object)adaptor.create(ID61);
            adaptor.addChild(root_0, ID61_tree);


            }

            retval.stop = input.LT(-1);

            // With exactly one child, the nil root collapses, so callers receive the ID node
            // itself.
            retval.tree = (Object)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e)
        {
         reportError(e); recover(input, e);
         retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), e);

        }
        return retval;
    }
    // $ANTLR end "id"


    protected DFA3 dfa3 = new DFA3(this);
    /**
     * Encoded tables for the machinedecl decision, which the runtime's DFA helper expands once
     * when the class loads. All of them are indexed by the same DFA state numbers, so they only
     * make sense as a set.
     */
    static final String DFA3_eotS =
        "\b\uffff";
    static final String DFA3_eofS =
        "\b\uffff";
    static final String DFA3_minS =
        "\1\4\1\r\1\uffff\2\4\1\uffff\2\r";
    static final String DFA3_maxS =
        "\1\35\1 \1\uffff\2\4\1\uffff\1 \1\32";
    static final String DFA3_acceptS =
        "\2\uffff\1\2\2\uffff\1\1\2\uffff";
    static final String DFA3_specialS =
        "\10\uffff}>";
    /**
     * One encoded row per DFA state. The static block below unpacks each row into that state's
     * transition array.
     */
    static final String[] DFA3_transitionS = {
            "\1\1\26\uffff\1\2\1\uffff\1\2",
            "\1\2\1\5\10\uffff\4\2\4\uffff\1\4\1\3",
            "",
            "\1\6",
            "\1\7",
            "",
            "\1\2\1\5\10\uffff\4\2\4\uffff\1\4\1\3",
            "\1\2\1\5\10\uffff\4\2"
    };

    /**
     * Unpacked during class initialisation into static arrays. Every parser instance shares them,
     * and the shown code only reads them.
     */
    static final short[] DFA3_eot = DFA.unpackEncodedString(DFA3_eotS);
    static final short[] DFA3_eof = DFA.unpackEncodedString(DFA3_eofS);
    static final char[] DFA3_min = DFA.unpackEncodedStringToUnsignedChars(DFA3_minS);
    static final char[] DFA3_max = DFA.unpackEncodedStringToUnsignedChars(DFA3_maxS);
    static final short[] DFA3_accept = DFA.unpackEncodedString(DFA3_acceptS);
    static final short[] DFA3_special = DFA.unpackEncodedString(DFA3_specialS);
    static final short[][] DFA3_transition;

    static {
        // Rows are unpacked one at a time because each state's transitions are encoded as a
        // separate string.
        int numStates = DFA3_transitionS.length;
        DFA3_transition = new short[numStates][];
        for (int i=0; i<numStates; i++) {
            DFA3_transition[i] = DFA.unpackEncodedString(DFA3_transitionS[i]);
        }
    }

    /**
     * Binds the static tables into the runtime DFA. Its predict walks the states using the
     * upcoming tokens and returns the alternative number that machinedecl switches on, then
     * rewinds the input so no tokens are consumed. As an inner class, each instance is tied to the
     * parser it was created for.
     */
    class DFA3 extends DFA {

        public DFA3(BaseRecognizer recognizer) {
            this.recognizer = recognizer;
            // The decision number identifies this choice in error reports, including the
            // NoViableAltException raised when no transition matches the lookahead.
            this.decisionNumber = 3;
            this.eot = DFA3_eot;
            this.eof = DFA3_eof;
            this.min = DFA3_min;
            this.max = DFA3_max;
            this.accept = DFA3_accept;
            this.special = DFA3_special;
            this.transition = DFA3_transition;
        }
        /**
         * Text shown in error messages for this decision, naming the optional sym '=' prefix it
         * chooses between.
         */
        public String getDescription() {
            return "78:3: ( sym '=' )?";
        }
    }
 

    /**
     * Follow sets, each named after the element it follows and the rule that contains it. A set is
     * pushed before a sub-rule call or passed to match, so recovery knows which token types may
     * legally come next. If a rule changes its sequence of elements, its sets have to change with
     * it.
     */
    public static final BitSet FOLLOW_regex_in_prog46 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_decl_in_fullprog64 = new BitSet(new long[]{0x0000000028048412L});
    public static final BitSet FOLLOW_reqprov_in_decl77 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_assembly_in_decl85 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_machinedecl_in_decl93 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_vector_in_decl101 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_10_in_reqprov113 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_sym_in_reqprov117 = new BitSet(new long[]{0x0000000000001800L});
    public static final BitSet FOLLOW_set_in_reqprov121 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_machinedecl_in_reqprov129 = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet FOLLOW_13_in_reqprov133 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_sym_in_machinedecl146 = new BitSet(new long[]{0x0000000000004000L});
    public static final BitSet FOLLOW_14_in_machinedecl148 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_regex_in_machinedecl152 = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet FOLLOW_13_in_machinedecl156 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_15_in_assembly171 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_sym_in_assembly176 = new BitSet(new long[]{0x0000000000034000L});
    public static final BitSet FOLLOW_uses_in_assembly180 = new BitSet(new long[]{0x0000000000034000L});
    public static final BitSet FOLLOW_bindings_in_assembly185 = new BitSet(new long[]{0x0000000000034000L});
    public static final BitSet FOLLOW_procspart_in_assembly189 = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet FOLLOW_13_in_assembly193 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_16_in_uses211 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_keninst_in_uses218 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_17_in_bindings242 = new BitSet(new long[]{0x0000000000400012L});
    public static final BitSet FOLLOW_binding_in_bindings249 = new BitSet(new long[]{0x0000000000400012L});
    public static final BitSet FOLLOW_18_in_vector267 = new BitSet(new long[]{0x0000000000034010L});
    public static final BitSet FOLLOW_sym_in_vector272 = new BitSet(new long[]{0x0000000000034010L});
    public static final BitSet FOLLOW_procspart_in_vector276 = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet FOLLOW_13_in_vector280 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_14_in_procspart292 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_procs_in_procspart297 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_regex_in_procs309 = new BitSet(new long[]{0x0000000000180002L});
    public static final BitSet FOLLOW_19_in_procs320 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_regex_in_procs323 = new BitSet(new long[]{0x0000000000180002L});
    public static final BitSet FOLLOW_20_in_procs329 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_regex_in_procs332 = new BitSet(new long[]{0x0000000000180002L});
    public static final BitSet FOLLOW_sym_in_keninst349 = new BitSet(new long[]{0x0000000000200000L});
    public static final BitSet FOLLOW_21_in_keninst351 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_sym_in_keninst353 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_sym_in_binding365 = new BitSet(new long[]{0x0000000000400000L});
    public static final BitSet FOLLOW_22_in_binding367 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_sym_in_binding369 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_altExpr_in_regex381 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_seqExpr_in_altExpr397 = new BitSet(new long[]{0x0000000000800002L});
    public static final BitSet FOLLOW_23_in_altExpr406 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_seqExpr_in_altExpr411 = new BitSet(new long[]{0x0000000000800002L});
    public static final BitSet FOLLOW_starExpr_in_seqExpr436 = new BitSet(new long[]{0x0000000001000002L});
    public static final BitSet FOLLOW_24_in_seqExpr441 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_starExpr_in_seqExpr444 = new BitSet(new long[]{0x0000000001000002L});
    public static final BitSet FOLLOW_namedExpr_in_starExpr466 = new BitSet(new long[]{0x0000000006000002L});
    public static final BitSet FOLLOW_set_in_starExpr471 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_27_in_namedExpr491 = new BitSet(new long[]{0x0000000010000010L});
    public static final BitSet FOLLOW_sym_in_namedExpr494 = new BitSet(new long[]{0x0000000010000000L});
    public static final BitSet FOLLOW_28_in_namedExpr496 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_atom_in_namedExpr502 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_sym_in_atom516 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_29_in_atom524 = new BitSet(new long[]{0x0000000028000010L});
    public static final BitSet FOLLOW_regex_in_atom527 = new BitSet(new long[]{0x0000000040000000L});
    public static final BitSet FOLLOW_30_in_atom529 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_symdotted_in_sym547 = new BitSet(new long[]{0x0000000080000002L});
    public static final BitSet FOLLOW_31_in_sym550 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_id_in_sym553 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_id_in_symdotted570 = new BitSet(new long[]{0x0000000100000002L});
    public static final BitSet FOLLOW_32_in_symdotted573 = new BitSet(new long[]{0x0000000100000010L});
    public static final BitSet FOLLOW_id_in_symdotted576 = new BitSet(new long[]{0x0000000100000002L});
    public static final BitSet FOLLOW_ID_in_id595 = new BitSet(new long[]{0x0000000000000002L});

}
