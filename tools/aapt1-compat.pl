#!/usr/bin/perl
# Rewrites an unpacked AAR's res/ (in place) into syntax that Debian's old aapt (v1) accepts:
#  - <macro name="n">v</macro> (aapt2-only): definitions removed, every @macro/n replaced by v
#  - <id name="n"/> shorthand -> <item type="id" name="n"/>
#  - duplicate <attr name="x"/> entries inside one <declare-styleable> -> first one kept
#  - forward references "@id/x" in layouts etc. -> "@+id/x" (aapt1 needs ids declared before use)
#  - unitless <dimen name="x">4</dimen> -> <item type="dimen" format="float" ...> (aapt1: "Integer types not allowed")
#  - <dimen name="x">30%</dimen> -> <item name="x" type="dimen">30%</item> (aapt1: "Fraction types not allowed")
#  - format="..." on framework attrs (<attr format="dimension" name="android:x"/>) removed (aapt1: "already defined")
#  - <attr name="android:x"/> in a <declare-styleable> where x is newer than the aapt framework (e.g. lStar):
#    removed and recorded as "Styleable android:x" in <missing-file>; fix-r.pl puts it back into R.java
# Usage: aapt1-compat.pl <res-dir> <framework-attr-list> <missing-file>
use strict; use warnings; use File::Find;
my ($res, $fwlist, $missing) = @ARGV; die "usage: $0 res-dir fw-attrs missing-file\n" unless $missing;
my %fw; open my $fl, '<', $fwlist or die "$fwlist: $!"; while (<$fl>) { chomp; $fw{$_} = 1 } close $fl;
open my $mf, '>>', $missing or die;
my @files; find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);
my %macro;
for my $f (grep { m{/values[^/]*/[^/]+\.xml$} } @files) {
  open my $fh, '<', $f or die; local $/; my $s = <$fh>; close $fh;
  $macro{$1} = $2 while $s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs;
}
for (1..5) { for my $k (keys %macro) { $macro{$k} =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge } }
for my $f (@files) {
  open my $fh, '<', $f or die; local $/; my $s = <$fh>; close $fh; my $o = $s;
  $s =~ s{^\s*<macro\s+name="[^"]+"\s*>.*?</macro>\s*\n}{}gms;
  $s =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge;
  $s =~ s{="\@id/}{="\@+id/}g unless $f =~ m{/values[^/]*/};
  $s =~ s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
  $s =~ s{<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+)\s*</dimen>}{<item type="dimen" format="float" name="$1">$2</item>}g;
  $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  $s =~ s{(<declare-styleable\b.*?</declare-styleable>)}{dedupe($1)}gse;
  $s =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
  if ($s ne $o) { open my $w, '>', $f or die; print $w $s; close $w; }
}
sub dedupe { my $b = shift; my %seen; my ($name) = $b =~ /<declare-styleable\s+name="([^"]+)"/;
  $b =~ s{(\s*<attr\b[^>]*\bname="([^"]+)"[^>]*/>)}{ $seen{$2}++ ? "" : $1 }ge;
  $b =~ s{\s*<attr\s+name="android:([^"]+)"\s*/>}{ $fw{$1} ? $& : do { print $mf "$name android:$1\n"; "" } }ge;
  return $b; }
