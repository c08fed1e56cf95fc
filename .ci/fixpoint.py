#!/usr/bin/env python3
"""Finds the largest set of src/main/java files that compiles (Kotlin + Java together), and
rewrites left-out.txt with the rest, grouped under their first error.

Run from a checkout (a worktree is fine):  python3 .ci/fixpoint.py [--try PREFIX ...]
FP_SHOW=SUBSTRING prints every compile error of the files whose path holds SUBSTRING.
With --try, only the files compiled now (not on left-out.txt) and the left-out files whose path
starts with one of the PREFIXes are tried (fast); other left-out files stay with their old reason.
Without it, every file is tried (slow: about 6 minutes).
Entries under a reason line starting with '# duplicate' or '# cannot compile here' are kept
as they are and never tried.
Needs: mvn -q generate-sources to have run once (target/classes holds the aars' classes).
"""
import os, re, shutil, subprocess, sys, tempfile, collections

ROOT = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
os.chdir(ROOT)


def kotlin_compiler():
    # the Kotlin compiler's own classpath, resolved once by Maven into target/kc
    out = os.path.join(ROOT, 'target', 'kc', 'cp.txt')
    if not os.path.exists(out):
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(os.path.join(os.path.dirname(out), 'pom.xml'), 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>fp</groupId><artifactId>kc</artifactId><version>1</version><dependencies><dependency>'
            '<groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId>'
            '<version>2.2.21</version></dependency></dependencies></project>')
        subprocess.run(['mvn', '-q', '-f', os.path.join(os.path.dirname(out), 'pom.xml'),
                        'dependency:build-classpath', '-Dmdep.outputFile=' + out], check=True)
    return open(out).read().strip()


def kotlin_plugins():
    # the compiler plugins the build gives kotlin-maven-plugin (pom.xml): kotlin-parcelize-compiler
    out = os.path.join(ROOT, 'target', 'kc', 'plugins.txt')
    if not os.path.exists(out):
        d = os.path.join(ROOT, 'target', 'kc', 'plugins')
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'pom.xml'), 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>fp</groupId><artifactId>kp</artifactId><version>1</version><dependencies><dependency>'
            '<groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-parcelize-compiler</artifactId>'
            '<version>2.2.21</version></dependency></dependencies></project>')
        subprocess.run(['mvn', '-q', '-f', os.path.join(d, 'pom.xml'), 'dependency:build-classpath',
                        '-DexcludeTransitive=true', '-Dmdep.outputFile=' + out], check=True)
    return ['-Xplugin=' + j for j in open(out).read().strip().split(':') if j]


KC = kotlin_compiler()
KP = kotlin_plugins()
KEEP = ('# duplicate', '# cannot compile here')


def classpath():
    out = os.path.join(ROOT, 'target', 'fp-cp.txt')
    protos = [os.path.join(d, f) for d, _, fs in os.walk('src/main/proto') for f in fs]
    if not os.path.exists(out) or os.path.getmtime(out) < max(map(os.path.getmtime, ['pom.xml'] + protos)):
        subprocess.run(['mvn', '-q', 'generate-sources'], check=True)
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + out,
                        '-DincludeScope=compile'], check=True)
    cp = open(out).read().strip() + ':' + os.path.join(ROOT, 'target', 'classes')
    # protoc's classes (written by generate-sources into target/src/com/asim/protobuf), compiled once
    gen, pout = 'target/src/com/asim/protobuf', os.path.join(ROOT, 'target', 'fp-proto')
    if protos and os.path.isdir(gen):
        if not os.path.isdir(pout) or os.path.getmtime(pout) < os.path.getmtime(out):
            shutil.rmtree(pout, ignore_errors=True)
            subprocess.run(['javac', '-J-Xmx4g', '--release', '17', '-nowarn', '-encoding', 'UTF-8', '-cp', cp,
                            '-d', pout] + [os.path.join(gen, f) for f in os.listdir(gen)], check=True)
        cp += ':' + pout
    return cp


def read_kept():
    kept, reason = collections.OrderedDict(), None
    old = {}
    if os.path.exists('left-out.txt'):
        for line in open('left-out.txt'):
            line = line.rstrip('\n')
            if line.startswith('#'):
                reason = line
            elif line.strip() and reason and reason.startswith(KEEP):
                kept.setdefault(reason, []).append(line.strip())
            elif line.strip() and reason:
                old[line.strip()] = reason[2:]
    return kept, old


def main():
    cp = classpath()
    kept, old = read_kept()
    tries = sys.argv[sys.argv.index('--try') + 1:] if '--try' in sys.argv else None
    permanent = {f for fs in kept.values() for f in fs}
    keptset = set(permanent)
    if tries is not None:
        keptset |= {f for f in old if not f.startswith(tuple(tries))}
    allfiles = sorted(os.path.relpath(os.path.join(d, f), 'src/main/java')
                      for d, _, fs in os.walk('src/main/java') for f in fs if f.endswith(('.java', '.kt')))
    work = tempfile.mkdtemp(prefix='fp-')
    src = os.path.join(work, 'src')
    shutil.copytree('src/main/java', src)
    if os.path.isdir('stubs'):
        shutil.copytree('stubs', src, dirs_exist_ok=True)
    for f in keptset:
        p = os.path.join(src, f)
        if os.path.exists(p):
            os.remove(p)
    # generated sources (aapt's R, protoc's classes, ...): what the build's own copy holds beyond
    # src/main/java and stubs/
    subprocess.run(['mvn', '-q', 'generate-sources'], check=True)
    gen = os.path.join(ROOT, 'target', 'src')
    for d, _, fs in os.walk(gen):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), gen)
            if not os.path.exists(os.path.join('src/main/java', rel)) and not os.path.exists(os.path.join('stubs', rel)):
                os.makedirs(os.path.dirname(os.path.join(src, rel)), exist_ok=True)
                shutil.copy(os.path.join(d, f), os.path.join(src, rel))
    live = set(f for f in allfiles if f not in keptset)
    reasons = {f: old[f] for f in keptset if f in old}

    show = os.environ.get('FP_SHOW')

    def drop(errs):
        n = 0
        for path, msg in errs:
            if show and show in path:
                print('FP_SHOW', os.path.relpath(path, src), msg)
            rel = os.path.relpath(path, src)
            if rel in live:
                live.discard(rel)
                reasons.setdefault(rel, msg)
                os.remove(os.path.join(src, rel))
                n += 1
            elif rel not in reasons and not rel.startswith('..'):
                print('error outside first-commit files:', rel, msg)
        return n

    rnd = 0
    while True:
        rnd += 1
        kout = os.path.join(work, 'kout')
        shutil.rmtree(kout, ignore_errors=True)
        changed = 0
        if any(f.endswith('.kt') for f in live) or any(
                f.endswith('.kt') for d, _, fs in os.walk(src) for f in fs):
            r = subprocess.run(['java', '-Xmx4g', '-cp', KC, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                                '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn', '-Xsuppress-version-warnings',
                                '-Xnullability-annotations=@android.annotation:warn', '-cp', cp, '-d', kout] + KP + [src], capture_output=True, text=True)
            errs = [(m.group(1), m.group(2).strip()) for m in
                    re.finditer(r'^(?:e: file://)?(/\S+?\.kt):\d+:\d+:? (?:error: )?(.*)$', r.stdout + r.stderr, re.M)]
            if r.returncode and not errs:
                print((r.stdout + r.stderr)[-3000:])
                sys.exit('kotlinc failed with no file to blame')
            changed += drop(errs)
            print(f'round {rnd}: kotlinc dropped {changed}, {len(live)} left', flush=True)
            if changed:
                continue
        jfiles = [os.path.join(src, f) for d, _, fs in os.walk(src) for f in fs if f.endswith('.java')
                  for f in [os.path.relpath(os.path.join(d, f), src)]]
        jout = os.path.join(work, 'jout')
        shutil.rmtree(jout, ignore_errors=True)
        argf = os.path.join(work, 'args')
        open(argf, 'w').write('\n'.join(jfiles))
        r = subprocess.run(['javac', '-J-Xmx4g', '--release', '17', '-proc:none', '-implicit:none', '-nowarn',
                            '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW', '-encoding', 'UTF-8',
                            '-cp', cp + ':' + kout, '-d', jout, '@' + argf], capture_output=True, text=True)
        errs = [(m.group(1), m.group(2).strip()) for m in
                re.finditer(r'^(\S+?\.java):\d+: error: (.*)$', r.stderr, re.M)]
        if r.returncode and not errs:
            print(r.stderr[-3000:])
            sys.exit('javac failed with no file to blame')
        n = drop(errs)
        print(f'round {rnd}: javac dropped {n}, {len(live)} left', flush=True)
        if not n:
            break
    groups = collections.defaultdict(list)
    for f in sorted(set(allfiles) - live - permanent):
        groups[re.sub(r'\s+', ' ', reasons.get(f, 'depends on a left-out file'))[:160]].append(f)
    with open('left-out.txt', 'w') as out:
        out.write('# Files of src/main/java that the build leaves out for now: one path a line, under its reason\n'
                  '# (the first compile error it gave). The list only shrinks.\n')
        for reason, fs in kept.items():
            out.write(reason + '\n' + ''.join(f + '\n' for f in fs))
        for reason in sorted(groups):
            out.write('# ' + reason + '\n' + ''.join(f + '\n' for f in groups[reason]))
    first = [f for f in allfiles]
    print(f'compiled {len(live)} of {len(allfiles)} first-commit files; left out {len(allfiles) - len(live)}')
    shutil.rmtree(work, ignore_errors=True)


main()
