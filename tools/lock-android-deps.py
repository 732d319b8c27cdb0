#!/usr/bin/env python3
"""Resolve Android (AAR) dependencies the way Gradle does and write them, flattened, into a
generated parent POM (deps/pom.xml) that Maven can consume.

Why: Gradle-published POMs declare many AAR dependencies without <type>aar</type> (Maven then
looks for a .jar that does not exist), pin versions with ranges like [1.7.0,1.7.0] (Maven fails
with "Could not resolve version conflict") and rely on highest-version-wins. Gradle module
metadata (.module JSON) has the real graph, so we read that.

Only `mvn` is used to download files (dependency:resolve on a throw-away POM that lists
the needed .pom/.module files with *:* exclusions).

Usage: tools/lock-android-deps.py deps/seeds.txt deps/pom.xml
seeds.txt lines:  main|test  group:artifact:version     (# comments allowed)
"""
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))

def ver_key(v):
    # simplified Maven/Gradle version ordering: numeric parts, qualifiers < release
    parts = re.split(r"[.\-]", v)
    key = []
    for p in parts:
        if p.isdigit():
            key.append((2, int(p), ""))
        else:
            q = p.lower()
            rank = {"alpha": 0, "a": 0, "beta": 1, "b": 1, "milestone": 2, "m": 2, "rc": 3, "cr": 3,
                    "snapshot": 4, "": 5, "final": 5, "ga": 5, "release": 5}.get(re.sub(r"\d+", "", q), 1)
            num = int(re.sub(r"\D", "", q) or 0)
            key.append((1, rank, num))
    # a plain release sorts above its own pre-releases (1.1.0 > 1.1.0-beta02)
    key.append((1, 5, 0))
    return key

def vmax(a, b, ga=None):
    if ga in FORCED: return FORCED[ga]
    if a is None: return b
    if b is None: return a
    return a if ver_key(a) >= ver_key(b) else b

def spec_to_version(spec):
    """ '1.2.3' | '[1.2.3]' | '[1.2,1.2]' | '[1.0,)' -> concrete version (lower bound for ranges) """
    if not spec: return None
    s = spec.strip()
    if s[0] in "[(":
        inner = s[1:-1].split(",")
        return inner[0].strip() or inner[-1].strip()
    return s

def path_of(g, a, v, ext):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.{ext}")

MISSING = set()
FORCED = {}   # (g,a) -> version: "force" seed lines win over the graph (like Gradle's strictly)

def mvn_fetch(coords):
    """coords: list of (g,a,v,ext). Download with one mvn call; remember what the registry lacks."""
    todo = [c for c in coords if not os.path.exists(path_of(*c)) and c not in MISSING]
    while todo:
        deps = "".join(
            f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
            f"<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            f"</exclusion></exclusions></dependency>" for g, a, v, ext in todo)
        pom = ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
               "<groupId>lockgen</groupId><artifactId>lockgen</artifactId><version>1</version>"
               "<packaging>pom</packaging><dependencies>" + deps + "</dependencies></project>")
        with tempfile.TemporaryDirectory() as d:
            open(os.path.join(d, "pom.xml"), "w").write(pom)
            r = subprocess.run(["mvn", "-B", "-q", "-U", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"],
                               capture_output=True, text=True)
        if r.returncode == 0:
            return
        bad = set()
        for g, a, v, ext in todo:
            if f"{g}:{a}:{ext}:{v}" in r.stdout:
                bad.add((g, a, v, ext))
        if not bad:
            sys.stderr.write(r.stdout[-4000:])
            raise SystemExit("mvn fetch failed")
        MISSING.update(bad)
        todo = [c for c in todo if c not in bad]

NS = {"m": "http://maven.apache.org/POM/4.0.0"}

def pom_root(g, a, v):
    txt = open(path_of(g, a, v, "pom"), encoding="utf-8").read()
    txt = re.sub(r'xmlns="[^"]*"', 'xmlns="http://maven.apache.org/POM/4.0.0"', txt, count=1)
    if 'xmlns=' not in txt.split('>', 2)[1] and '<project>' in txt:
        txt = txt.replace('<project>', '<project xmlns="http://maven.apache.org/POM/4.0.0">', 1)
    return txt, ET.fromstring(txt)

def pom_info(g, a, v):
    txt, root = pom_root(g, a, v)
    gradle = "published-with-gradle-metadata" in txt
    pk = root.find("m:packaging", NS)
    return gradle, (pk.text.strip() if pk is not None else "jar")

def pom_simple_deps(g, a, v):
    """deps of a parent-less POM with literal versions (e.g. androidx.test, old support libs); None if not simple"""
    txt, root = pom_root(g, a, v)
    if root.find("m:parent", NS) is not None: return None
    out = []
    for d in root.findall("m:dependencies/m:dependency", NS):
        t = lambda k: (d.find("m:" + k, NS).text or "").strip() if d.find("m:" + k, NS) is not None else ""
        if t("scope") in ("test", "provided", "system", "import") or t("optional") == "true": continue
        ver = spec_to_version(t("version"))
        if not ver or "$" in ver or "$" in t("groupId"): return None
        out.append((t("groupId"), t("artifactId"), ver))
    return out

def pick_variant(mod):
    best, best_rank = None, -1
    for var in mod.get("variants", []):
        at = var.get("attributes", {})
        if at.get("org.gradle.category", "library") != "library": continue
        if at.get("org.gradle.usage") != "java-runtime": continue
        if "org.gradle.docstype" in at: continue
        plat = at.get("org.jetbrains.kotlin.platform.type")
        rank = {"androidJvm": 3, "jvm": 2, None: 1}.get(plat, -1)
        if at.get("org.gradle.jvm.environment") == "android": rank += 1
        bt = at.get("com.android.build.api.attributes.BuildTypeAttr", "")
        if bt == "release" or "release" in var.get("name", "").lower(): rank += 0.5
        if bt == "debug" or "debug" in var.get("name", "").lower(): rank -= 0.5
        if rank > best_rank: best, best_rank = var, rank
    return best

class Node:
    def __init__(self): self.kind = None; self.deps = []; self.constraints = []; self.file_ext = None

nodes = {}   # (g,a,v) -> Node

def load(keys):
    mvn_fetch([(g, a, v, "pom") for g, a, v in keys])
    need_mod = []
    # KMP root missing from the registry (it only mirrors part of Google's repo)? use its -android variant
    for g, a, v in [k for k in keys if k + ("pom",) in MISSING and not k[1].endswith("-android")]:
        mvn_fetch([(g, a + "-android", v, "pom")])
        if (g, a + "-android", v, "pom") not in MISSING:
            n = Node(); n.kind = "pomonly"; n.deps.append((g, a + "-android", v)); nodes[(g, a, v)] = n
    keys = [k for k in keys if k + ("pom",) not in MISSING]
    for g, a, v in keys:
        gradle, packaging = pom_info(g, a, v)
        if gradle: need_mod.append((g, a, v, "module"))
    mvn_fetch(need_mod)
    for g, a, v in keys:
        n = Node(); gradle, packaging = pom_info(g, a, v)
        if gradle and (g, a, v, "module") in MISSING: gradle = False
        if not gradle:
            n.file_ext = "jar" if packaging in ("jar", "bundle") else packaging
            simple = pom_simple_deps(g, a, v)
            if simple is None:
                n.kind = "maven"  # Maven-native POM (parent, properties): let Maven resolve its subtree
            else:
                n.kind = "gradle"; n.deps = simple  # walk it ourselves, emit with *:* exclusions
        else:
            mod = json.load(open(path_of(g, a, v, "module"), encoding="utf-8"))
            var = pick_variant(mod)
            if var is None:
                n.kind = "pomonly"
            elif "available-at" in var:
                t = var["available-at"]; n.kind = "pomonly"
                n.deps.append((t["group"], t["module"], t["version"]))
            else:
                files = [f["name"] for f in var.get("files", [])]
                n.kind = "gradle"
                n.file_ext = "aar" if any(f.endswith(".aar") for f in files) else ("jar" if files else None)
                if n.file_ext is None: n.kind = "pomonly"
                for d in var.get("dependencies", []):
                    if d.get("attributes", {}).get("org.gradle.category") in ("platform", "enforced-platform"):
                        continue  # BOM/platform dependency: only constraints, no artifact
                    vv = d.get("version", {})
                    ver = vv.get("strictly") or vv.get("requires") or vv.get("prefers")
                    ver = spec_to_version(ver)
                    if ver: n.deps.append((d["group"], d["module"], ver))
                for d in var.get("dependencyConstraints", []):
                    vv = d.get("version", {})
                    ver = spec_to_version(vv.get("strictly") or vv.get("requires") or vv.get("prefers"))
                    if ver: n.constraints.append((d["group"], d["module"], ver))
        nodes[(g, a, v)] = n

def main():
    seeds_file, out = sys.argv[1], sys.argv[2]
    seeds = []
    for line in open(seeds_file):
        line = line.split("#")[0].strip()
        if not line: continue
        scope, coord = line.split()
        g, a, v = coord.split(":")
        if scope == "force":
            FORCED[(g, a)] = v; continue
        seeds.append((scope, g, a, v))
    best = {}
    for it in range(50):
        # walk the graph with current best versions (highest wins), main seeds first
        scope_of, requested, order = {}, {}, []
        for _, g, a, v in seeds: requested[(g, a)] = vmax(requested.get((g, a)), v, (g, a))
        for pref in ("main", "test"):
            stack = [(g, a) for s, g, a, v in seeds if s == pref]
            while stack:
                ga = stack.pop()
                if ga in scope_of: continue
                scope_of[ga] = pref; order.append(ga)
                v = best.get(ga) or requested[ga]
                n = nodes.get(ga + (v,))
                if n is None: continue
                for dg, da, dv in n.deps:
                    requested[(dg, da)] = vmax(requested.get((dg, da)), dv, (dg, da))
                    stack.append((dg, da))
        # Gradle dependency constraints (e.g. lifecycle-* aligned to one version) apply to modules in the graph
        for ga in scope_of:
            n = nodes.get(ga + (best.get(ga) or requested[ga],))
            for cg, ca, cv in (n.constraints if n else []):
                if (cg, ca) in scope_of:
                    requested[(cg, ca)] = vmax(requested[(cg, ca)], cv, (cg, ca))
        missing = [ga + (requested[ga],) for ga in scope_of
                   if ga + (requested[ga],) not in nodes and ga + (requested[ga], "pom") not in MISSING]
        changed = any(best.get(ga) != requested[ga] for ga in scope_of)
        best = {ga: requested[ga] for ga in scope_of}
        if missing:
            print(f"pass {it}: fetching {len(missing)} artifacts", file=sys.stderr)
            load(missing); continue
        if not changed: break
    # emit
    rows = []
    absent = [ga + (best[ga],) for ga in scope_of if ga + (best[ga],) not in nodes]
    for x in absent:
        sys.stderr.write("absent: " + ":".join(x) + "\n")
    if absent and os.environ.get("LOCK_SKIP_ABSENT") == "1":
        for x in absent: del scope_of[x[:2]]
        absent = []
    if absent:
        raise SystemExit("selected versions not in the registry: " + ", ".join(":".join(x) for x in absent))
    for ga in sorted(scope_of):
        v = best[ga]; n = nodes[ga + (v,)]
        rows.append((ga[0], ga[1], v, n, scope_of[ga]))
    dm, deps = [], []
    for g, a, v, n, scope in rows:
        if n.kind == "pomonly": continue
        t = "" if n.file_ext == "jar" else f"<type>{n.file_ext}</type>"
        dm.append(f"      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}</dependency>")
        sc = "" if scope == "main" else "<scope>test</scope>"
        excl = ("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
                if n.kind == "gradle" else "")
        deps.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}{sc}{excl}</dependency>")
    n_aar = sum(1 for r in rows if r[3].file_ext == "aar" and r[3].kind != "pomonly")
    pom = f"""<?xml version="1.0" encoding="UTF-8"?>
<!-- GENERATED by tools/lock-android-deps.py from deps/seeds.txt - do not edit by hand.
     {len(deps)} artifacts ({n_aar} AARs), resolved with Gradle semantics (module metadata, highest version wins). -->
<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion>
  <groupId>com.cyrorio.liketoknowit</groupId>
  <artifactId>liketoknowit-android-deps</artifactId>
  <version>1</version>
  <packaging>pom</packaging>
  <dependencyManagement>
    <dependencies>
{chr(10).join(dm)}
    </dependencies>
  </dependencyManagement>
  <dependencies>
{chr(10).join(deps)}
  </dependencies>
</project>
"""
    os.makedirs(os.path.dirname(os.path.abspath(out)), exist_ok=True)
    open(out, "w").write(pom)
    print(f"wrote {out}: {len(deps)} artifacts, {n_aar} AARs", file=sys.stderr)

main()
