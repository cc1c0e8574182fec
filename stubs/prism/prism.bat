#!/usr/bin/env python3
# Stand-in for PRISM's command-line launcher (prism.bat); this is not PRISM.
# Usage as PRISM: prism.bat <model> [-nofixdl] [-export<kind> <file> ...]. It reads the model file
# and reports only what reading it can tell: a missing model type, an unclosed module, and reward
# exports from a model with no rewards block. It builds no model, so it prints no state or
# transition counts and no deadlock results; those come only from the real PRISM.
import re
import sys

MODEL_TYPES = ("dtmc", "ctmc", "mdp", "pta", "probabilistic", "nondeterministic", "stochastic")


def syntax_error(line):
    print("Error: Syntax error (line %d)." % line)
    sys.exit(1)


print("Version: stand-in (prism.bat stand-in, not PRISM)")
args = sys.argv[1:]
try:
    with open(args[0]) as f:
        lines = f.read().splitlines()
except (IndexError, OSError):
    syntax_error(0)

# words with their line numbers, comments left out
words = [(n, w) for n, text in enumerate(lines, 1)
         for w in re.findall(r"[A-Za-z_][A-Za-z0-9_]*", text.split("//")[0])]
if not words or words[0][1] not in MODEL_TYPES:
    syntax_error(words[0][0] if words else 1)
open_module = False
for n, w in words:
    if w == "module":
        if open_module:
            syntax_error(n)
        open_module = True
    elif w == "endmodule":
        open_module = False
if open_module:
    syntax_error(max(len(lines), 1))

has_rewards = any(w == "rewards" for _, w in words)
status = 0
i = 1
while i < len(args):
    if args[i].startswith("-export") and i + 1 < len(args):
        if args[i] in ("-exportstaterewards", "-exporttransrewards") and not has_rewards:
            kind = "state" if args[i] == "-exportstaterewards" else "transition"
            print("Error: There are no %s rewards to export." % kind)
            status = 1
        else:
            open(args[i + 1], "w").close()
        i += 2
    else:
        i += 1
sys.exit(status)
